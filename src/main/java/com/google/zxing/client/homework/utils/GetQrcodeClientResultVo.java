/*
 * Response body that fastjson fills through its setters: a header with a success flag and message,
 * plus an info string. Neither the header nor info has a default, so both are null when the JSON
 * lacks them.
 */
package com.google.zxing.client.homework.utils;

/**
 * 获取二维码作业信息的返回体：{"responseHeader":{successful,msg},"info":"<作业编码串>"}，
 * 由 fastjson 解析。
 */
public class GetQrcodeClientResultVo {

	private ResponseHeader responseHeader;
	private String info;

	public String getInfo() {
		return info;
	}

	public ResponseHeader getResponseHeader() {
		return responseHeader;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setResponseHeader(ResponseHeader responseHeader) {
		this.responseHeader = responseHeader;
	}

	/**
	 * 返回头。
	 */
	public static class ResponseHeader {
		private boolean successful;
		private String msg;

		public String getMsg() {
			return msg;
		}

		/**
		 * A missing flag stays false, the primitive default, and reads the same as a failure.
		 */
		public boolean getSuccessful() {
			return successful;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setSuccessful(boolean successful) {
			this.successful = successful;
		}
	}
}
