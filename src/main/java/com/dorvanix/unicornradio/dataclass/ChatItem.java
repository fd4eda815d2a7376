/*
 * Plain holder for one chat message: the sender's name and image, the message text, its id and
 * three date-related strings. Every value is kept as text and filled in through setters. Nothing
 * here parses or checks the values, so any of them may be null until it is set.
 */
package com.dorvanix.unicornradio.dataclass;

public class ChatItem {
    private String name;
    private String image;
    private String message;
    private String messageId;
    private String json_date;
    private String time;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getJson_date() {
        return json_date;
    }

    public void setJson_date(String json_date) {
        this.json_date = json_date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
