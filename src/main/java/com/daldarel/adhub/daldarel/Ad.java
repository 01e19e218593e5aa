package com.daldarel.adhub.daldarel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.daldarel.util.FileUtils;

@Keep
public class Ad implements Parcelable,Cloneable{
	/**
	 * advertisement id
	 */
	public int id;
	/**
	 * ad status
	 */
	public String ad_status;

	/**
	 * ad type
	 */
	public String ad_type;
	/**
	 * ad title
	 */
	public String ad_title;
	/**
	 * description
	 */
	public String ad_descr;
	/**
	 * call to action
	 */
	public String ad_cta;
	/**
	 * advertise img
	 */
	public String ad_img;
	/**
	 * date the ad was added
	 */
	public String ad_date_add;
	/**
	 * icon image
	 */
	public String ad_img_icon;
	/**
	 * click url
	 */
	public String ad_click_url;
	/**
	 * app package name
	 */
	public String ad_package;
	/**
	 * app country availability
	 */
	public String ad_country;
	/**
	 * app version min
	 */
	public String ad_minimun_version;
	/**
	 * target position
	 */
	public String ad_target_position;
	/**
	 * server tracking impressions
	 */
	public String ad_impression_track_url;
	/**
	 * server tracking click
	 */
	public String ad_click_track_url;
	/**
	 * ad video url to download
	 */
	public String ad_video;
	/**
	 * ad video thumb
	 */
	public String ad_video_img;
	/**
	 * image width and height
	 */
	public String w_h;
	/**
	 * screen position of where the ad was served
	 */
	public int screen;
	/**
	 * local path of the cached video
	 */
	public String videoPath;
	
	/**
	 * Video size codes; only their values 0 and 1 appear here.
	 */
	public static final int VIDEO_SIZE_1280_720 = 0;
	public static final int VIDEO_SIZE_320_480 = 1;

	/**
	 * clear video cache<br/>
	 */
	public void clearVideo(){
		// Deletes the cached file at videoPath; videoPath itself is left unchanged.
		FileUtils.delete(videoPath);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
	 * changing both methods together or every later field is misread.
	 */
	protected Ad(Parcel in) {
		id = in.readInt();
		ad_status = in.readString();
		ad_type = in.readString();
		ad_title = in.readString();
		ad_descr = in.readString();
		ad_cta = in.readString();
		ad_img = in.readString();
		ad_date_add = in.readString();
		ad_img_icon = in.readString();
		ad_click_url = in.readString();
		ad_package = in.readString();
		ad_country = in.readString();
		ad_minimun_version = in.readString();
		ad_target_position = in.readString();
		ad_impression_track_url = in.readString();
		ad_click_track_url = in.readString();
		ad_video = in.readString();
		ad_video_img = in.readString();
		w_h = in.readString();
		// screen is an int, so it is read with readInt at this exact position.
		screen = in.readInt();
		videoPath = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(ad_status);
		dest.writeString(ad_type);
		dest.writeString(ad_title);
		dest.writeString(ad_descr);
		dest.writeString(ad_cta);
		dest.writeString(ad_img);
		dest.writeString(ad_date_add);
		dest.writeString(ad_img_icon);
		dest.writeString(ad_click_url);
		dest.writeString(ad_package);
		dest.writeString(ad_country);
		dest.writeString(ad_minimun_version);
		dest.writeString(ad_target_position);
		dest.writeString(ad_impression_track_url);
		dest.writeString(ad_click_track_url);
		dest.writeString(ad_video);
		dest.writeString(ad_video_img);
		dest.writeString(w_h);
		dest.writeInt(screen);
		dest.writeString(videoPath);
	}

	public static final Creator<Ad> CREATOR = new Creator<Ad>() {
		@Override
		public Ad createFromParcel(Parcel in) {
			return new Ad(in);
		}

		@Override
		public Ad[] newArray(int size) {
			return new Ad[size];
		}
	};

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// A shallow copy: the String fields are immutable, so sharing them is harmless.
		return super.clone();
	}
}
