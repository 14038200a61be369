// Stand-in for the platform: text helpers.
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static String join(Object[] values, String separator) {
        return Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(separator));
    }
}
