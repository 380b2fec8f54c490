/*
 * Accepts a file name only when it contains neither of the two strings given at construction; the
 * directory argument plays no part in the decision.
 */
package com.bridabex.whiteglove.logic;

import java.io.File;
import java.io.FilenameFilter;

class ExcludingFilter implements FilenameFilter
    {
        final String excludedFirst;
        final String excludedSecond;

        ExcludingFilter(SignatureManager signatureManager,String keyList, String verificationKeyList)
        {
            excludedFirst = keyList;
            excludedSecond= verificationKeyList;
        }

        @Override
        public boolean accept(File dir, String name)
        {
            return !name.contains(excludedFirst) && !name.contains(excludedSecond);
        }
    }
