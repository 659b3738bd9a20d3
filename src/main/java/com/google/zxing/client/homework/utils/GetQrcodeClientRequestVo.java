/*
 * Request body for fetching QR homework info; fastjson writes it through its getters. setHeader
 * fills the nested header in one call, while qrID and type are set separately. getHeaderID is
 * excluded from serialization, so the ID appears only inside requestHeader and not as a top-level
 * key.
 */
package com.google.zxing.client.homework.utils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 获取二维码作业信息的请求体，用 JSON.toJSONString 转成
 * {"requestHeader":{ID,version,client,token,udid},"qrID":..,"type":..}。
 * 头部 ID 为 -1 表示没有登录用户的头部。
 */
public class GetQrcodeClientRequestVo {

	/**
	 * Created eagerly, so setHeader and getHeaderID never meet a null header.
	 */
	private RequestHeader requestHeader = new RequestHeader();
	private String qrID;
	private int type;

	@JSONField(serialize = false)
	public int getHeaderID() {
		return requestHeader.getID();
	}

	public String getQrID() {
		return qrID;
	}

	public RequestHeader getRequestHeader() {
		return requestHeader;
	}

	public int getType() {
		return type;
	}

	public void setHeader(int ID, String version, String client, String token, String udid) {
		requestHeader.setID(ID);
		requestHeader.setVersion(version);
		requestHeader.setClient(client);
		requestHeader.setToken(token);
		requestHeader.setUdid(udid);
	}

	public void setQrID(String qrID) {
		this.qrID = qrID;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 请求头，与应用其它接口的 requestHeader 相同的键。
	 */
	public static class RequestHeader {
		/**
		 * Defaults to -1, so a body built without setHeader still sends that value.
		 */
		private int ID = -1;
		private String version;
		private String client;
		private String token;
		private String udid;

		public String getClient() {
			return client;
		}

		/**
		 * The explicit name fixes the JSON key as "ID" on both write and read.
		 */
		@JSONField(name = "ID")
		public int getID() {
			return ID;
		}

		public String getToken() {
			return token;
		}

		public String getUdid() {
			return udid;
		}

		public String getVersion() {
			return version;
		}

		public void setClient(String client) {
			this.client = client;
		}

		@JSONField(name = "ID")
		public void setID(int ID) {
			this.ID = ID;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setUdid(String udid) {
			this.udid = udid;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}
}
