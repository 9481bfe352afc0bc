/*
 * Accepts directory entries whose names end with the given suffix, compared case-sensitively, so
 * ".dat" matches "a.dat" but not "a.DAT".
 */
package com.telvinex.masm;

import java.io.File;
import java.io.FilenameFilter;

final
class SuffixFilenameFilter implements FilenameFilter {
	
	 private final String suffix;
	
	 SuffixFilenameFilter(final String suffix) {
       this.suffix = suffix;
	 }

	 @Override
	 public final boolean accept(File dir, String filename) {
       return filename.endsWith(this.suffix);
     }
}
