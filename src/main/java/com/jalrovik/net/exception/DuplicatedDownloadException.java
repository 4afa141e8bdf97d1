package com.jalrovik.net.exception;

/**
 * The same file is already being downloaded.
 */
public class DuplicatedDownloadException extends RuntimeException {
}
