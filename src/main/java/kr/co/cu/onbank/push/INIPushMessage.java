/*
 * Plain data holder for one push message, filled by INIPushAgentReceiver from broadcast extras and
 * read by sendToReadMsg.
 */
package kr.co.cu.onbank.push;

public class INIPushMessage
{
	public long		mRowID;
	public String	mSubTime;
	public int		mReplyType;
	public String	mPushId;
	public String	mMsgId;
	public int		mLegacyPort;
	public String	mLegacyIp;
	public String	mCode;
	public String	mMessage;
	public String	mData;
	public boolean	mIsRead;
}
