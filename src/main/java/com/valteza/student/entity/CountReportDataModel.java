/*
 * Serializable bundle of four CountReportDataEntity lists, named ascendFast, descendFast,
 * notskilled and skilled. It stores and returns each list exactly as given, without sorting or
 * copying.
 */
package com.valteza.student.entity;

import java.io.Serializable;
import java.util.List;

public class CountReportDataModel implements Serializable{

	/**
	 * Fixed, so serialized instances stay readable as long as this value is unchanged.
	 */
	private static final long serialVersionUID = -4841727250310227167L;
	private List<CountReportDataEntity> ascendFastList;
	private List<CountReportDataEntity> descendFastList;
	private List<CountReportDataEntity> notskilledList;
	private List<CountReportDataEntity> skilledList;
	public List<CountReportDataEntity> getAscendFastList() {
		return ascendFastList;
	}
	public List<CountReportDataEntity> getDescendFastList() {
		return descendFastList;
	}
	public List<CountReportDataEntity> getNotskilledList() {
		return notskilledList;
	}
	public List<CountReportDataEntity> getSkilledList() {
		return skilledList;
	}
	public void setAscendFastList(List<CountReportDataEntity> ascendFastList) {
		this.ascendFastList = ascendFastList;
	}
	public void setDescendFastList(List<CountReportDataEntity> descendFastList) {
		this.descendFastList = descendFastList;
	}
	public void setNotskilledList(List<CountReportDataEntity> notskilledList) {
		this.notskilledList = notskilledList;
	}
	public void setSkilledList(List<CountReportDataEntity> skilledList) {
		this.skilledList = skilledList;
	}
	
	

}
