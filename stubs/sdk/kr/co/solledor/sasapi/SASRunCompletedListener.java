// Stand-in for the SAS scraping engine's completion callback: the run id and its JSON output.
package kr.co.solledor.sasapi;

public interface SASRunCompletedListener {
    void onSASRunCompleted(int id, String outString);
}
