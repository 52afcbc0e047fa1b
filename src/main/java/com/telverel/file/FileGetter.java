package com.telverel.file;

/**
 * Only its name is used, as a log tag.
 */
public class FileGetter {
}
