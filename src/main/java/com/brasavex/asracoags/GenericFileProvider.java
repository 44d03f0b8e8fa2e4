/*
 * Subclasses the support library FileProvider unchanged, adding no members.
 */
package com.brasavex.asracoags;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
