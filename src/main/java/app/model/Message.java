/*
 * Maps the Parse "Message" class: text or a file, a read flag, and a sender and receiver stored
 * both as user pointers and as plain id strings. Setters only stage changes locally, and isRead is
 * the only method here that fetches before reading.
 */
package app.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Message")
public class Message extends ParseObject {


    /**
     * A plain Java field rather than a Parse key, so it is never saved or fetched and lives only
     * on this instance.
     */
    public String messageCache;

    public Message() {
        super("_Automatic");
    }

    public static ParseQuery<Message> createQuery() {
        return ParseQuery.getQuery(Message.class);
    }

    public CallRecord getCall() {
        return (CallRecord) this.getParseObject("call");
    }

    public String getMessage() {
        return getString("message");
    }


    /**
     * The instanceof check guards the cast and returns null when the field is unset or holds
     * another type.
     */
    public ParseFile getMessageFile(){
        Object obj = this.get("messageFile");
        if (obj instanceof ParseFile) {
            return (ParseFile) obj;
        }
        return null;
    }

    /**
     * May block on fetchIfNeeded. A failed fetch reports false, the same result as an unread
     * message.
     */
    public boolean isRead() {
        try {
            return this.fetchIfNeeded().getBoolean("read");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public AppUser getToUser() {
        return (AppUser) this.getParseObject("toUser");
    }

    public AppUser getFromUser() {
        return (AppUser) this.getParseObject("fromUser");
    }

    public String getFromUserId() {
        return this.getString("fromUserId");
    }

    public boolean isFileUploaded() {
        return getBoolean("fileUploaded");
    }

    public boolean isMessageFile() { return getBoolean("isMessageFile");}

    public void setMessage(String value) {
        // The change reaches the server only on save.
        put("message", value);
    }

    public void setIsMessageFile(boolean value) {
        put("isMessageFile", value);
    }

    public void setConnectionsId(String value) {
        put("ConnectionsId", value);
    }

    public void setRead(boolean value) {
        put("read", value);
    }

    /**
     * Writes only the pointer; the matching toUserId string is a separate field set by
     * setToUserId.
     */
    public void setToUser(AppUser user) {
        put("toUser", user);
    }

    public void setToUserId(String value) {
        put("toUserId", value);

    }

    public void setFromUser(AppUser value) {
        put("fromUser", value);
    }

    public void setFromUserId(String value) {
        put("fromUserId", value);
    }

}
