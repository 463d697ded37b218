// Stands in for PRDownloader's com.downloader.Progress (outside code): bytes so far and total.
package com.downloader

class Progress(val currentBytes: Long, val totalBytes: Long)
