// Stand-in for the KFTC SSC SDK's completion callback.
package kr.or.kftc.ssc.callback;

public interface OnCompleteListener<T> {
    void onComplete(T result, Exception exception);
}
