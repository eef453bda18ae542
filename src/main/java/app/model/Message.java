package app.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Message")
public class Message extends ParseObject {


    /**
     * This is a plain Java field, not a Parse key, so it is never saved or fetched with the
     * object.
     */
    public String messageCache;

    public Message() {
        // "_Automatic" takes the class name from the annotation, which here is "Message".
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


    public ParseFile getMessageFile(){
        // Unlike isRead, this does not fetch, so an unfetched pointer returns null even if the
        // server has a file.
        Object obj = this.get("messageFile");
        if (obj instanceof ParseFile) {
            return (ParseFile) obj;
        }
        return null;
    }

    public boolean isRead() {
        try {
            // This may block on a network fetch. If the fetch fails, the message reads as unread
            // (false).
            ParseObject tempObject = this.fetchIfNeeded();
            return tempObject.getBoolean("read");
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
        // The checkKeyIsMutable then performPut pair records a local change the same way put does.
        // The change reaches the server only on save.
        checkKeyIsMutable("message");
        performPut("message", value);
    }

    public void setIsMessageFile(boolean value) {
        checkKeyIsMutable("isMessageFile");
        performPut("isMessageFile", value);
    }

    public void setConnectionsId(String value) {
        checkKeyIsMutable("ConnectionsId");
        performPut("ConnectionsId", value);
    }

    public void setRead(boolean value) {
        checkKeyIsMutable("read");
        performPut("read", value);
    }

    public void setToUser(AppUser user) {
        checkKeyIsMutable("toUser");
        performPut("toUser", user);
    }

    public void setToUserId(String value) {
        checkKeyIsMutable("toUserId");
        performPut("toUserId", value);

    }

    public void setFromUser(AppUser value) {
        checkKeyIsMutable("fromUser");
        performPut("fromUser", value);
    }

    public void setFromUserId(String value) {
        checkKeyIsMutable("fromUserId");
        performPut("fromUserId", value);
    }

}
