/*
 * A serializable chat message, read and written both through public fields and through getters and
 * setters that only copy values. It travels between screens as an intent extra, for example as
 * "message" and "forward". ChatAdapter uses msgType, msgMode, status and the refusal flags to draw
 * and resend it. It overrides neither equals nor hashCode, so sets compare messages by identity.
 */
package com.l99.dovebox.business.chat.beans;

import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;

import java.io.Serializable;

/**
 * One chat message. msgType is 111 for sent and 110 for received. msgMode is the kind: 101 text,
 * 102 voice, 103 video, 104 image, 105 contact card (cardAccount), 106 location (locationInfo),
 * 107 shared content (content). chatType is 1 for one-to-one and 2 for a group.
 */
public class ChatMessage implements Serializable {
	public int msgType;
	public int msgMode;
	/**
	 * One-to-one unless set otherwise.
	 */
	public int chatType = 1;
	public String msgText;
	/**
	 * In milliseconds, the unit of ChatAdapter's time gap.
	 */
	public long time;
	/**
	 * Null unless the message names its sender, as in a room's history.
	 */
	public NYXUser fromUser;
	/** The file on this device; multiUrl is the uploaded copy on the server. */
	public String localPath;
	public String multiUrl;
	/**
	 * Shown in the row of a video message in place of the video.
	 */
	public String videoThumbnailLocalPath;
	public int width;
	public int height;
	/** Length of a voice or video message in milliseconds. */
	public long duration;
	public NYXUser cardAccount;
	public LocationInfo locationInfo;
	public Content content;
	/** True while the message is being sent. */
	public boolean status;
	/**
	 * Either refusal flag marks the message failed; isblack picks the chat_refused hint over
	 * chat_not_friend.
	 */
	public boolean notFriend;
	public boolean isblack;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgMode() {
		return msgMode;
	}

	public void setMsgMode(int msgMode) {
		this.msgMode = msgMode;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public NYXUser getFromUser() {
		return fromUser;
	}

	public void setFromUser(NYXUser fromUser) {
		this.fromUser = fromUser;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getMultiUrl() {
		return multiUrl;
	}

	public void setVideoThumbnailLocalPath(String path) {
		this.videoThumbnailLocalPath = path;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setCardAccount(NYXUser cardAccount) {
		this.cardAccount = cardAccount;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
