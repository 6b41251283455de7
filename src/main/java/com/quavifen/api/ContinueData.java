package com.quavifen.api;

import java.util.Map;

/**
 * Progress of a wait: expected seconds, percent done, people ahead and behind, how many waits
 * were reported to the listener and how many answers the server gave.
 */
public class ContinueData
{
    private int currentWaitTimeSecond_;
    private int currentWaitPercent_;
    private int currentWaitCount_;
    private int currentNextCount_;
    private int firstWaitCount_ = -1;
    private int acountNotice_;
    private int updateAcount_;

    void update(Map<String, String> reply, int tps)
    {
    	updateAcount_++;
    	currentWaitCount_ = Quavifen.toInt(reply.get("wait"));
    	currentNextCount_ = Quavifen.toInt(reply.get("next"));
    	if (firstWaitCount_ < 0) {
    		firstWaitCount_ = currentWaitCount_;
    	}
    	currentWaitTimeSecond_ = tps > 0 ? (currentWaitCount_ + tps - 1) / tps : 0;
    	currentWaitPercent_ = firstWaitCount_ > 0 ? (firstWaitCount_ - currentWaitCount_) * 100 / firstWaitCount_ : 0;
    }

    void notice()
    {
    	acountNotice_++;
    }

    public int getCurrentWaitTimeSecond() { return currentWaitTimeSecond_; }
    public int getCurrentWaitPercent() { return currentWaitPercent_; }
    public int getCurrentWaitCount() { return currentWaitCount_; }
    public int getCurrentNextCount() { return currentNextCount_; }
    public int getAcountNotice() { return acountNotice_; }
    public int getUpdateAcount() { return updateAcount_; }
}
