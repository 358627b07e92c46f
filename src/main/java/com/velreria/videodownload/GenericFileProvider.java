/*
 * Subclasses the support library's FileProvider without adding or overriding any members.
 */
package com.velreria.videodownload;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
