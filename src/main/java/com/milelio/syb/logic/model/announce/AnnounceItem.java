/*
 * Plain holder for one announcement's fields, passed between screens either as a Parcelable or as
 * a Serializable. Parcelling writes the seven strings in a fixed order, and the private
 * constructor reads them back in the same order.
 */
package com.milelio.syb.logic.model.announce;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 公告实体类
 * 
 * Parcelable for the "list" extra that NoticeActivity reads, Serializable for the "data" extra
 * the shelf sends.
 */
public class AnnounceItem implements Parcelable, Serializable {

	/**
	 * A fixed value keeps the serialized form compatible as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String type;			//0 文字公告，其它为链接（msg 为地址）
	public String msg;
	public String effective_date;
	public String expire_date;
	public String sync_date;

	public AnnounceItem() {
	}

	/**
	 * Must read the fields in exactly the order writeToParcel writes them; otherwise the values
	 * land in the wrong fields.
	 */
	private AnnounceItem(Parcel in) {
		id = in.readString();
		title = in.readString();
		type = in.readString();
		msg = in.readString();
		effective_date = in.readString();
		expire_date = in.readString();
		sync_date = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(title);
		out.writeString(type);
		out.writeString(msg);
		out.writeString(effective_date);
		out.writeString(expire_date);
		out.writeString(sync_date);
	}

	/**
	 * Android uses this creator to rebuild items, and arrays of items, from a Parcel.
	 */
	public static final Parcelable.Creator<AnnounceItem> CREATOR = new Parcelable.Creator<AnnounceItem>() {
		public AnnounceItem createFromParcel(Parcel in) {
			return new AnnounceItem(in);
		}

		public AnnounceItem[] newArray(int size) {
			return new AnnounceItem[size];
		}
	};
}
