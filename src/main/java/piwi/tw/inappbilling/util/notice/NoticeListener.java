/*
 * Callback through which a Notice, such as NoticeData, reports that its data changed.
 */
package piwi.tw.inappbilling.util.notice;

public interface NoticeListener
{
    void onNoticeChanged(Notice item);
}
