/*
 * Orders InspectionCalendar entries by store number in natural order: each number is split into
 * runs of digits and non-digits, which are compared pairwise, digit runs numerically and other
 * runs as plain strings.
 */
package com.bridabex.whiteglove.logic;

import java.util.Comparator;

public class StoreNameComparator implements Comparator
{
        @Override
        public int compare(Object left, Object right)
        { // the cast which must succeed
            InspectionCalendar storeLeft  = (InspectionCalendar)left;
            InspectionCalendar storeRight = (InspectionCalendar)right;
            String helloLeft = storeLeft.store.storeNumber;
            String helloRight = storeRight.store.storeNumber;

            int lenLeft = helloLeft.length();
            int lenRight = helloRight.length();
            int indexLeft = 0;
            int indexRight = 0;
            int rc;
            // Example: "A9" vs "A10": "A" equals "A", then "9" is shorter than "10", so A9 sorts
            // first. If every compared run is equal, the shorter whole string sorts first, and an
            // empty store number compares by length alone.
            while (indexLeft < lenLeft && indexRight < lenRight) {
                String partLeft = nextPart(helloLeft, lenLeft, indexLeft);
                indexLeft += partLeft.length();
                String partRight = nextPart(helloRight, lenRight, indexRight);
                indexRight += partRight.length();
                if (isDigit(partLeft.charAt(0)) && isDigit(partRight.charAt(0))) {
                    // two numbers: the longer one is larger, equal lengths compare digit by digit
                    int partLength = partLeft.length();
                    // Length decides before digits, so leading zeros count: "007" sorts after "7".
                    rc = partLength - partRight.length();
                    if (rc == 0) {
                        for (int k = 0; k < partLength; k++) {
                            rc = partLeft.charAt(k) - partRight.charAt(k);
                            if (rc != 0) {
                                return rc;
                            }
                        }
                    }
                } else {
                    // A digit run paired with a non-digit run also lands here and compares as
                    // strings.
                    rc = partLeft.compareTo(partRight);
                }
                if (rc != 0) {
                    return rc;
                }
            }
            return lenLeft - lenRight;
        }

        /**
         * gets the next integer part or the next string part in the two values
         */
        private final String nextPart(String txt, int l, int i)
        {
            // Returns the longest run starting at i whose characters are all digits or all
            // non-digits, like the first one; i must be below l.
            StringBuilder sb = new StringBuilder();
            char ch = txt.charAt(i);
            sb.append(ch);
            i++;
            if (isDigit(ch)) {
                while (i < l) {
                    ch = txt.charAt(i);
                    if (!isDigit(ch)) {
                        break;
                    }
                    sb.append(ch);
                    i++;
                }
            } else {
                while (i < l) {
                    ch = txt.charAt(i);
                    if (isDigit(ch)) {
                        break;
                    }
                    sb.append(ch);
                    i++;
                }
            }
            return sb.toString();
        }

        private final boolean isDigit(char ch)
        {
            // Only ASCII '0' to '9' count as digits.
            return (ch >= 48) && (ch <= 57);
        }
    }
