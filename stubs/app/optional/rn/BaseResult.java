// Stand-in for the Douyin open SDK's request-side base (Douyin sign-in): what ResultCallback.onResult gets.
package app.optional.rn;

public abstract class BaseResult {
}
