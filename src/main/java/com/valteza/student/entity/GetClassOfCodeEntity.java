/*
 * Result of looking up a class by its class code. It pairs the class info with a message that may
 * be shown to the user. MessageInfo is a static nested class, so it can be created without an
 * outer instance.
 */
package com.valteza.student.entity;

/**
 * 按班级码查询班级的结果：班级信息和要提示的消息。
 */
public class GetClassOfCodeEntity {

    private ClassCodeEntity classInfo;
    private MessageInfo messageInfo;

    public ClassCodeEntity getClassInfo() {
        return classInfo;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setClassInfo(ClassCodeEntity classInfo) {
        this.classInfo = classInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    /**
     * 要向用户显示的提示。
     */
    public static class MessageInfo {

        /**
         * showMessage decides whether message is displayed. message may still hold text while
         * showMessage is false.
         */
        private boolean showMessage;
        private String message;

        public String getMessage() {
            return message;
        }

        public boolean isShowMessage() {
            return showMessage;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
        }
    }
}
