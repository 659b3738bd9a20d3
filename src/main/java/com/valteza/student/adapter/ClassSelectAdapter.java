/*
 * Shows a row of class tabs whose labels come from grouping the given classes by subject in the
 * constructor. groupClasses sets each class's display title to its subject name and adds the class
 * name only when that subject has more than one class. getView recycles rows through a tag-held
 * ClassItemViewHolder, whose bind sizes the tab from the class count, highlights the tab at
 * currentTag and hides the divider after the last tab. setCurrentTag only stores the index, so the
 * highlight moves when rows are next bound.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.util.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassSelectAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<ClassEntity> classes;
	/**
	 * Keyed by subject ID; LinkedHashMap keeps subjects in the order they are first seen.
	 */
	private Map<Integer,List<ClassEntity>> classesBySubject;
	private int currentTag = 0;
	private Resources resources;
	private int columnWidth;

	
	/**
	 * 构造方法
	 * @param context
	 *			上下文句柄
	 * @param datas
	 *            显示的数据列表
	 * @param currentTag
	 *            当前标签的tag
	 */
	public ClassSelectAdapter(Context context, List<ClassEntity> datas,
			int currentTag) {
		this.context = context;
		this.classes = datas;
		this.currentTag = currentTag;
		this.resources = context.getResources();
		// A third of the screen width from ScreenUtils, the unit that every tab width is scaled
		// from.
		this.columnWidth = ScreenUtils.getScreenWidth(context) / 3;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupClasses();
	}

	/**
	 * 对班级列表进行分组处理
	 */
	private void groupClasses() {
		classesBySubject = new LinkedHashMap<>();
		// A null or empty list leaves the map empty and no titles are set.
		if(classes!=null&&classes.size()>0){
			for(ClassEntity classEntity:classes){
				// Resetting to the subject name first means a title never carries a suffix from an
				// earlier call.
				classEntity.setShowTitleName(classEntity.getSubjectName());
				if(!classesBySubject.containsKey(classEntity.getSubjectID())){
					classesBySubject.put(classEntity.getSubjectID(),new ArrayList<ClassEntity>());
				}
				classesBySubject.get(classEntity.getSubjectID()).add(classEntity);
			}
			// Runs only after grouping ends, because the suffix depends on the full group size;
			// e.g. classes A and B of subject Math plus one English class become Math(A), Math(B)
			// and English.
			for(ClassEntity classEntity:classes){
				if (classesBySubject.get(classEntity.getSubjectID()).size() > 1) {
					classEntity.setShowTitleName(classEntity.getShowTitleName() + "(" + classEntity.getClassName() + ")");
				}
			}
		}
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public ClassEntity getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置当前显示标签的tag
	 *
	 * @param currentTag
	 *            当前tag
	 */
	public void setCurrentTag(int currentTag) {
		this.currentTag = currentTag;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassItemViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.msg_class_item_layout, null);
			holder = new ClassItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ClassItemViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

	// ViewHolder类
	public class ClassItemViewHolder {
		private TextView nameText;
		private View bigView;
		private View lineView;
		private View rightLine;
		private ViewGroup.LayoutParams layoutParams;

		public ClassItemViewHolder(View view) {
			this.nameText = (TextView) view.findViewById(R.id.name_tv);
			this.bigView = (View) view.findViewById(R.id.big_view);
			this.lineView = (View) view.findViewById(R.id.line_view);
			this.rightLine=(View) view.findViewById(R.id.right_line);
		}

		// 调整布局大小
		private void applyLayoutParams() {
			// Width is computed once per holder and then reused; with a screen 1080 wide the
			// column is 360, so one class gives 1080, two give 540, three give 360, and four or
			// more give 324, fitting about 3.3 tabs across.
			if (null == layoutParams) {
				this.layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (classes.size() == 1) {
					layoutParams.width = 3 * columnWidth;
				} else if (classes.size() == 2) {
					layoutParams.width = (int) (1.5 * columnWidth);
				} else if (classes.size() == 3) {
					layoutParams.width = 1 * columnWidth;
				} else {
					layoutParams.width = (int) (0.9 * columnWidth);
				}
			}
			bigView.setLayoutParams(layoutParams);
		}

		public void bind(int position) {
			applyLayoutParams();
			nameText.setText(getItem(position).getShowTitleName());
			if (position == currentTag) {
				nameText.setTextColor(resources.getColor(R.color.color_86c166));
				lineView.setVisibility(View.VISIBLE);
			} else {
				nameText.setTextColor(resources.getColor(R.color.color_666666));
				lineView.setVisibility(View.INVISIBLE);
			}
			// Divider on every tab but the last.
			if(position<classes.size()-1){
				rightLine.setVisibility(View.VISIBLE);
			}else {
				rightLine.setVisibility(View.GONE);
			}
			// With a single class the underline is hidden even when that tab is the selected one.
			if(getCount()<=1)
				lineView.setVisibility(View.INVISIBLE);
		}
	}
}
