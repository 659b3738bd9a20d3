/*
 * Supplies the views for a FancyCoverFlow carousel of index elements, where each element is a
 * fixed-size card whose layout is chosen by its type code. The card size is worked out once from
 * the screen width, and the item and cover layout params are created on first use and then shared
 * by every card. getCoverFlowItem reuses a recycled view through the holder kept in its tag, and
 * AssistCoverHolder.bindItem shows one content block for each known type, loading cover art
 * through Glide from the teaching-assist list or from a local drawable. updateData rebuilds the
 * list, sometimes with a leading element, and stores the title and subject id that type-4 cards
 * read when they are bound.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalong.francyconverflow.FancyCoverFlow;
import com.dalong.francyconverflow.FancyCoverFlowAdapter;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.config.AppConfig;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.AssistCoverEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.IndexElementEntity;
import com.valteza.student.entity.PromotionTaskEntity;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.entity.WrongbookMsgEntity;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.ScreenUtils;

import java.util.Date;
import java.util.List;

/**
 * 辅助的封面适配器
 */
public class AssistCoverAdapter extends FancyCoverFlowAdapter {
    private Context context;
    private BasicDataDao db;
    /**
     * Kept by reference, so both the first constructor and updateData change the caller's list as
     * well.
     */
    private List<IndexElementEntity> datas;
    /**
     * Searched by getAssistById for cover URLs; when it is null or empty, homework cards use local
     * default drawables instead.
     */
    private List<AssistCoverEntity> assists;
    /**
     * Computed once in the constructors from the screen width and used for both the card and its
     * cover image.
     */
    private int itemWidth, itemHeight;
    /**
     * Created on the first inflate and then set on every card, so all cards share one params
     * object.
     */
    private FancyCoverFlow.LayoutParams itemLayoutParams;
    /**
     * Taken from the first bound cover image, resized, and then shared by every holder's cover
     * image.
     */
    private ViewGroup.LayoutParams coverLayoutParams;
    /**
     * When this is zero, updateData skips clearing the list and only appends, so a caller must set
     * it before the list is rebuilt.
     */
    private int classId;
    /**
     * Set by updateData and read only when a type-4 card is bound, together with subjectId.
     */
    private String title;
    private int subjectId;

    /**
     * Keeps the caller's list and adds one element built from classId to its end, so the count
     * grows by one before any binding happens.
     */
    public AssistCoverAdapter(List<IndexElementEntity> datas, Context context, List<AssistCoverEntity>
            assists, int classId) {
        this.datas = datas;
        this.context = context;
        this.assists = assists;
        //根据屏幕宽度设置item的宽度和高度
        itemWidth = (int) (ScreenUtils.getScreenWidth(context) / 3.1);
        // For a 1080 px wide screen, 1080 / 3.1 = 348.38 gives a width of 348, and 348 * 1.38 =
        // 480.24 gives a height of 480, which keeps the 1 : 1.38 card ratio.
        itemHeight = (int) (itemWidth * 1.38f);
        db = new BasicDataDao();
        this.classId = classId;
        // This goes at the end of the list, while updateData inserts its leading element at index
        // 0.
        datas.add(new IndexElementEntity(classId));

    }

    /**
     * Leaves classId at zero and adds nothing to the list, so updateData only appends until
     * setClassId is called.
     */
    public AssistCoverAdapter(List<IndexElementEntity> datas, Context context, List<AssistCoverEntity>
            assists) {
        this.datas = datas;
        this.context = context;
        this.assists = assists;
        //根据屏幕宽度设置item的宽度和高度
        itemWidth = (int) (ScreenUtils.getScreenWidth(context) / 3.1);
        itemHeight = (int) (itemWidth * 1.38f);
        db = new BasicDataDao();

    }

    @Override
    public View getCoverFlowItem(int i, View view, ViewGroup viewGroup) {
        AssistCoverHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.assits_cover_layout, null);
            if (itemLayoutParams == null) {
                itemLayoutParams = new FancyCoverFlow.LayoutParams(itemWidth, itemHeight);
            }
            view.setLayoutParams(itemLayoutParams);
            holder = new AssistCoverHolder(view);
            view.setTag(holder);
        } else {
            // A recycled view already carries the holder stored in its tag on first inflate, so
            // the findViewById lookups are not repeated.
            holder = (AssistCoverHolder) view.getTag();
        }
        // Binding runs for new and recycled views alike, so each case in bindItem has to set every
        // visibility it relies on.
        holder.bindItem(getItem(i));
        return view;
    }

    @Override
    public int getCount() {
        // The count includes any leading element added by the constructor or by updateData.
        return datas.size();
    }

    @Override
    public IndexElementEntity getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids change whenever updateData inserts or removes a
        // leading element.
        return i;
    }


    /**
     * Returns the first entry in the current student's term-of-validity list whose subject id
     * matches. When there is no student, no profile, or no match, it returns a new empty
     * VipSubjectEntity rather than null, so callers can read its fields directly.
     */
    public VipSubjectEntity getVipSubject(int subjectId) {
        VipSubjectEntity result = new VipSubjectEntity();
        if (MyApplication.getInstance().getStudent() != null && MyApplication.getInstance()
                .getStudent().getProFile() != null) {
            for (VipSubjectEntity vipSubjectEntity : MyApplication.getInstance().getStudent
                    ().getProFile().getTerm_of_validity()) {
                if (vipSubjectEntity.getSubjectID() == subjectId) {
                    result = vipSubjectEntity;
                    break;
                }
            }
        }

        return result;
    }

    /***
     * 更新数据
     */
    public void updateData(List<IndexElementEntity> mDatas, boolean hasDayDayup,
                           String title, int subjectId) {
        // With a non-zero classId the list is cleared and may get a leading element: one built
        // from classId when hasDayDayup is true, otherwise a default one only when
        // MyApplication.sInitialized is set. With classId zero nothing is cleared and mDatas is
        // appended after the old items. For example, classId 7, hasDayDayup true and three new
        // items give a count of 4, with the classId element at index 0.
        if (datas != null && classId != 0) {
            datas.clear();
            if (hasDayDayup) {
                datas.add(0, new IndexElementEntity(classId));
            } else if (MyApplication.sInitialized) {
                datas.add(0, new IndexElementEntity());
            }
        }
        // The new items go after any leading element; no change notification is sent from this
        // method.
        datas.addAll(mDatas);
        // These values are read only when type-4 cards are bound, so they affect cards bound after
        // this call.
        this.title = title;
        this.subjectId = subjectId;
    }

    /**
     * This only affects later updateData calls; unlike the first constructor, it adds no element
     * to the list.
     */
    public void setClassId(int classId) {
        this.classId = classId;
    }

    //辅助的封面块item布局控件配置
    public class AssistCoverHolder {
        /**
         * Holds the views of one card, looked up once for each inflated view. The layout has
         * separate blocks for homework, wrongbook, task, daydayup and one-key homework, and
         * bindItem shows one of them at a time.
         */
        private ImageView coverImage;
        private View homeworkView, wrongbookView, taskView, daydayupView, daydayupContentView,
                daydayupBg1, daydayupBg2, oneKeyHomeworkView;
        private TextView homeworkEnd, homeworkTitle, wrongbookTitle, wrongbookContent,
                wrongbookStart, wrongbookEnd, wrongbookSender,
                taskTitle, taskSender, taskContent, taskSenderTime,
                daydayupSubject, daydayupDate, daydayupVipText;

        public AssistCoverHolder(View view) {
            coverImage = (ImageView) view.findViewById(R.id.assits_cover_img);
            /**-----------------------------------------作业控件-------------------------------*/
            homeworkView = view.findViewById(R.id.homework_view);
            homeworkEnd = (TextView) view.findViewById(R.id.homework_end);
            homeworkTitle = (TextView) view.findViewById(R.id.homework_title);
            /**-----------------------------------------错题控件-------------------------------*/
            wrongbookView = view.findViewById(R.id.wrongbook_view);
            wrongbookTitle = (TextView) view.findViewById(R.id.wrongbook_title_tv);
            wrongbookContent = (TextView) view.findViewById(R.id.wrongbook_content_tv);
            wrongbookStart = (TextView) view.findViewById(R.id.wrongbook_start_tv);
            wrongbookEnd = (TextView) view.findViewById(R.id.wrongbook_end_tv);
            wrongbookSender = (TextView) view.findViewById(R.id.wrongbook_sender_tv);
            /**-----------------------------------------任务控件-------------------------------*/
            taskView = view.findViewById(R.id.task_view);
            taskTitle = (TextView) view.findViewById(R.id.task_title_tv);
            taskSender = (TextView) view.findViewById(R.id.task_sender_tv);
            taskContent = (TextView) view.findViewById(R.id.task_content_tv);
            taskSenderTime = (TextView) view.findViewById(R.id.task_sender_time_tv);
            /**-----------------------------------------每日一题任务控件-------------------------------*/
            daydayupView = view.findViewById(R.id.daydayup_view);
            daydayupContentView = view.findViewById(R.id.daydayup_content_view);
            daydayupBg1 = view.findViewById(R.id.daydayup_bg1);
            daydayupBg2 = view.findViewById(R.id.daydayup_bg2);
            daydayupVipText = (TextView) view.findViewById(R.id.daydayup_vip_tv);
            daydayupSubject = (TextView) view.findViewById(R.id.daydayup_subject);
            daydayupDate = (TextView) view.findViewById(R.id.daydayup_date);
            oneKeyHomeworkView = view.findViewById(R.id.oneKey_homework_view);
        }

        /**
         * The first holder to run this takes its cover image's params and resizes them to the card
         * size; every later holder reuses that same object.
         */
        private void applyLayoutParams() {
            if (coverLayoutParams == null) {
                coverLayoutParams = coverImage.getLayoutParams();
                coverLayoutParams.width = itemWidth;
                coverLayoutParams.height = itemHeight;
            }
            coverImage.setLayoutParams(coverLayoutParams);
        }

        /**
         * Returns the first assist with a matching id, or a new empty entity when none matches, so
         * the caller can read its cover without a null check. The caller checks that assists is
         * non-null first.
         */
        public AssistCoverEntity getAssistById(int assId) {
            AssistCoverEntity result = new AssistCoverEntity();
            for (AssistCoverEntity assist : assists) {
                if (assist.getTeachingAssistID() == assId) {
                    result = assist;
                    break;
                }
            }
            return result;
        }

        public void bindItem(IndexElementEntity indexElement) {
            // Cover visibility is reset on every bind because the type-5 case hides it. Type codes
            // outside 0 to 5 change nothing else, so the view keeps the blocks set by its previous
            // bind.
            applyLayoutParams();
            coverImage.setVisibility(View.VISIBLE);

            switch (indexElement.getMyType()) {
                // Codes 0 and 3 share the homework layout and the same binding.
                case 0:
                case 3:
                    homeworkView.setVisibility(View.VISIBLE);
                    wrongbookView.setVisibility(View.GONE);
                    taskView.setVisibility(View.GONE);
                    daydayupView.setVisibility(View.GONE);
                    oneKeyHomeworkView.setVisibility(View.GONE);
                    //作业
                    HomeworkEntity homeworkEntity = indexElement.getHomeworkEntity();
                    // With no homework entity the homework block is still shown, but its texts and
                    // cover are not set here.
                    if (homeworkEntity != null) {
                        //显示辅助封面数据
                        if (assists != null && assists.size() > 0) {
                            String coverUrl;
                            // The cover URL comes from the assist whose id matches the homework's.
                            // If none matches, the empty entity's cover value is passed to Glide
                            // and the placeholder stays visible.
                            coverUrl = getAssistById(homeworkEntity.getTeachingAssistID())
                                    .getTeachingAssistCover();
                            // Assist id 50 gets the exercise placeholder and every other id gets
                            // the homework placeholder; the no-assist branch below makes the same
                            // choice.
                            if (homeworkEntity.getTeachingAssistID() == 50) {
                                Glide.with(context)
                                        .load(coverUrl)
                                        .placeholder(R.drawable.exercise_default_bg)
                                        .crossFade()
                                        .into(coverImage);
                            } else {
                                Glide.with(context)
                                        .load(coverUrl)
                                        .placeholder(R.drawable.homework_default_bg)
                                        .crossFade()
                                        .into(coverImage);
                            }
                        } else {
                            // With no assist list there is no URL, so the local drawable itself is
                            // loaded as the cover.
                            if (homeworkEntity.getTeachingAssistID() == 50) {
                                Glide.with(context)
                                        .load(R.drawable.exercise_default_bg)
                                        .crossFade()
                                        .into(coverImage);
                            } else {
                                Glide.with(context)
                                        .load(R.drawable.homework_default_bg)
                                        .crossFade()
                                        .into(coverImage);
                            }
                        }

                        String str = homeworkEntity.getHomeworkName();
                        // Every occurrence of 作业 is replaced with 布置, so 数学作业 becomes 数学布置.
                        // getHomeworkName must not return null here.
                        if (str.contains("作业")) {
                            str = str.replace("作业", "布置");
                        }
                        //显示作业数据
                        homeworkTitle.setText(str);
                        // The end time is in seconds and is turned into milliseconds. The L suffix
                        // makes the product long, so 1500000000 becomes 1500000000000 without int
                        // overflow.
                        long millisecond = homeworkEntity.getEndTime() * 1000L;
                        homeworkEnd.setText(DateUtils.chineseMonthDayTimeFormat
                                .format(new Date(millisecond)) + "截止");
                    }
                    break;
                case 1:
                    // Type 1 shows the task block and a fixed local cover.
                    taskView.setVisibility(View.VISIBLE);
                    homeworkView.setVisibility(View.GONE);
                    wrongbookView.setVisibility(View.GONE);
                    daydayupView.setVisibility(View.GONE);
                    oneKeyHomeworkView.setVisibility(View.GONE);
                    //任务
                    PromotionTaskEntity promotionTaskEntity = indexElement.getTaskEntity();

                    if (promotionTaskEntity != null) {
                        //显示任务数据
                        Glide.with(context).load(R.drawable.index_task_bg).crossFade()
                                .into(coverImage);
                        // The knowledge name and the target are separated by a carriage return.
                        // The proficiency target is a fraction, so 0.85 is passed to
                        // INTEGER_FORMAT as 85.0 and a percent sign is added after it.
                        taskTitle.setText(promotionTaskEntity.getKnowledgeName() + "\r"
                                + " 需提升至" + AppConfig.INTEGER_FORMAT.format
                                (promotionTaskEntity.getProficiencyDest() * 100.0) + "%");
                        taskSender.setText(promotionTaskEntity.getTeacherName());
                        // The subject name comes from the local BasicDataDao by subject id,
                        // followed by 提升.
                        taskContent.setText(db.getSubjectById(promotionTaskEntity.getSubjectID())
                                .getSubjectName() + "提升");
                        // The creation time is also in seconds, so it is scaled by 1000L before it
                        // is formatted.
                        taskSenderTime.setText(DateUtils.chineseFullDateFormat
                                .format(new Date(promotionTaskEntity.getCreateTime() * 1000L)) +
                                "发布");

                    }
                    break;
                case 2:
                    // Type 2 shows the wrongbook block and a fixed local cover.
                    wrongbookView.setVisibility(View.VISIBLE);
                    homeworkView.setVisibility(View.GONE);
                    taskView.setVisibility(View.GONE);
                    daydayupView.setVisibility(View.GONE);
                    oneKeyHomeworkView.setVisibility(View.GONE);
                    //错题

                    WrongbookMsgEntity wrongbookMsgEntity = indexElement.getWrongbookEntity();
                    if (wrongbookMsgEntity != null) {
                        //显示错题数据
                        Glide.with(context).load(R.drawable.index_wrong_bg).crossFade()
                                .into(coverImage);
                        wrongbookTitle.setText(wrongbookMsgEntity.getContent());
                        // The subject name is looked up locally by the message's subject id.
                        wrongbookContent.setText(db.getSubjectById(wrongbookMsgEntity
                                .getSubjectID()).getSubjectName() + "错题");//显示科目+"错题"字样
                        // Message type 13 shows the sender and a single date taken from the end
                        // time, marked 发布. Every other type shows a range from the creation time
                        // to the end time and hides the sender with INVISIBLE, so it still takes
                        // up its space.
                        if (wrongbookMsgEntity.getMessageType() == 13) {
                            wrongbookEnd.setVisibility(View.GONE);
                            wrongbookSender.setVisibility(View.VISIBLE);
                            wrongbookSender.setText(wrongbookMsgEntity.getTeacherName());
                            wrongbookStart.setText(DateUtils.chineseFullDateFormat
                                    .format(wrongbookMsgEntity.getEndTime() * 1000L) + "发布");
                        } else {
                            wrongbookEnd.setVisibility(View.VISIBLE);
                            wrongbookStart.setText(DateUtils.chineseFullDateFormat
                                    .format(wrongbookMsgEntity.getCreateTime() * 1000L) + "至");
                            wrongbookEnd.setText(DateUtils.chineseFullDateFormat
                                    .format(wrongbookMsgEntity.getEndTime() * 1000L) + "止");
                            wrongbookSender.setVisibility(View.INVISIBLE);
                        }
                    }

                    break;
                case 4:
                    // Type 4 takes no data from the element itself: it uses the title and
                    // subjectId stored by updateData and today's date.
                    wrongbookView.setVisibility(View.GONE);
                    homeworkView.setVisibility(View.GONE);
                    taskView.setVisibility(View.GONE);
                    daydayupView.setVisibility(View.VISIBLE);
                    daydayupSubject.setText(title + "提升");
                    oneKeyHomeworkView.setVisibility(View.GONE);
                    daydayupDate.setText(DateUtils.chineseFullDateFormat.
                            format(new Date(System.currentTimeMillis())));
                    // The card turns green and shows the VIP text when the student's entry for
                    // subjectId has a vipType above zero or the hasLoadedData flag is set;
                    // otherwise it is grey and the VIP text is INVISIBLE. getVipSubject returns an
                    // empty entity rather than null when nothing matches.
                    if (getVipSubject(subjectId).getVipType() > 0 || MyApplication.getInstance()
                            .hasLoadedData) {
                        daydayupContentView.setBackgroundResource(R.drawable.common_kuang_green_bg);
                        daydayupBg1.setBackgroundResource(R.color.color_1ccf4e);
                        daydayupBg2.setBackgroundResource(R.color.color_1ccf4e);
                        daydayupVipText.setVisibility(View.VISIBLE);
                    } else {
                        daydayupContentView.setBackgroundResource(R.drawable.common_kuang_grey_bg);
                        daydayupBg1.setBackgroundResource(R.color.color_b2b2b2);
                        daydayupBg2.setBackgroundResource(R.color.color_b2b2b2);
                        daydayupVipText.setVisibility(View.INVISIBLE);
                    }

                    break;
                case 5:
                    // Type 5 hides every content block and shows only the one-key homework view.
                    wrongbookView.setVisibility(View.GONE);
                    homeworkView.setVisibility(View.GONE);
                    taskView.setVisibility(View.GONE);
                    daydayupView.setVisibility(View.GONE);
                    // The cover image is hidden here; bindItem makes it visible again before
                    // every bind, so a recycled view shows its cover.
                    coverImage.setVisibility(View.GONE);
                    oneKeyHomeworkView.setVisibility(View.VISIBLE);
                    // The background is set on every bind, because the same view is reused for the
                    // other types.
                    oneKeyHomeworkView.setBackgroundResource(R.drawable.
                            do_valteza_homework_icon);
                    break;
                default:
                    break;
            }
        }
    }
}
