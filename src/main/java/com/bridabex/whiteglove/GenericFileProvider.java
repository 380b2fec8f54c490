/*
 * Subclass with no members, so all behaviour is androidx FileProvider's.
 */
package com.bridabex.whiteglove;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
