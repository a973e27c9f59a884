/*
 * Holds one chat message as read-only data: the constructor sets every field through private
 * setters and only getters are public, so a message cannot change after creation.
 */
package com.obvenor.get2.passenger.chat;

public class ChatMessage {

    private String sender;
    private String message;
    /**
     * ChatAdapter treats "text" as a text message and any other value as voice.
     */
    private String type;
    private String time;
    /**
     * True selects the out row layout in ChatAdapter, false the in layout.
     */
    private boolean direction;
    private String imgUrl;
    /**
     * Compared by ChatAdapter as a dd/MM/yyyy string to label Today, Yesterday or a weekday.
     */
    private String date;



    public ChatMessage(String sender, String message, String type, String time, boolean direction, String img, String date) {
        setSender(sender);
        setMessage(message);
        setType(type);
        setTime(time);
        setDirection(direction);
        setImgUrl(img);
        setDate(date);
    }

    public String getSender() {
        return sender;
    }

    private void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    private void setTime(String time) {
        this.time = time;
    }

    public boolean isDirection() {
        return direction;
    }

    private void setDirection(boolean direction) {
        this.direction = direction;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    private void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDate() {
        return date;
    }

    private void setDate(String date) {
        this.date = date;
    }
}
