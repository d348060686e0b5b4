// Stand-in for the Douyin open SDK's response base (Douyin sign-in): a typed answer with an error code.
package app.optional.rn;

public abstract class Response {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();
}
