package com.telvinex.masm;

/**
 * Download manager states; ServiceHandler looks up native status integers in
 * BGDownloadService.stateValues to compare against these constants.
 */
enum DownloadStatus {
    STATUS_NONE,
    STATUS_DOWNLOAD_FILELIST,
    STATUS_IDLE,
    STATUS_DOWNLOAD,
    STATUS_CHECK,
    STATUS_COMPLETE,
    STATUS_SPLIT_FILES,
    STATUS_SPLIT_FILE_CHECK,
    STATUS_EXIT,
    STATUS_ERROR,
    STATUS_STOP,
    STATUS_DISP_DIALOG,
    STATUS_ERROR_EXIT,
    STATUS_CHECK_COMPLETE,
    STATUS_PARSE_FILE_LIST,
    STATUS_NUM
}
