package piwi.tw.inappbilling.util.notice;

/**
 * 網址資料物件，其改變狀態時可使用NoticeListener.onNoticeChanged得知
 * 
 */
public interface Notice
{
}
