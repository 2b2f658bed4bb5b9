/*
 * Carries a type, code and message that are fixed at construction, with no setters; the
 * one-argument constructor leaves the code at 0 and the message empty.
 */
package dorsafen.otv.sdk.utility;

public class ExceptionContent {
    private int mType  = 0;
    private int mCode  = 0;
    private String mMessage   = "";

    public ExceptionContent(int type){
        mType = type;
    }
    
    public ExceptionContent(int type, int code, String message){
        mType = type;
        mCode = code;
        mMessage = message;
    }

    public int getType() {
        return mType;
    }
    
    public int getCode() {
        return mCode;
    }
    
    public String getMessage() {
        return mMessage;
    }

}
