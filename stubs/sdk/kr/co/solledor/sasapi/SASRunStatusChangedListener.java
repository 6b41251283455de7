// Stand-in for the SAS scraping engine's status callback.
package kr.co.solledor.sasapi;

public interface SASRunStatusChangedListener {
    void onSASRunStatusChanged(int id, int status);
}
