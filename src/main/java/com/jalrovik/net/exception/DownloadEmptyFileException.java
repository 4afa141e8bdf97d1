package com.jalrovik.net.exception;

/**
 * The download finished with an empty file.
 */
public class DownloadEmptyFileException extends RuntimeException {
}
