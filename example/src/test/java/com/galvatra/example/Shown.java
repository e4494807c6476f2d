package com.galvatra.example;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads numbers out of what the example printed: the HUD's ki and health lines and /data answers. */
final class Shown {
    private Shown() {}

    /** The last number that /data gave for the named entity ("Nappa has the following entity data: 51.3f"). */
    static double data(String out, String name) {
        return Double.parseDouble(last(out, Pattern.quote(name) + " has the following entity data: (-?[\\d.]+)[fd]")[0]);
    }

    /** The last position that /data gave for the player ("Player has the following entity data: [0.5d, 64.0d, 3.1d]"). */
    static double[] pos(String out) {
        String[] g = last(out, "Player has the following entity data: \\[(-?[\\d.E-]+)d, (-?[\\d.E-]+)d, (-?[\\d.E-]+)d]");
        return new double[] {Double.parseDouble(g[0]), Double.parseDouble(g[1]), Double.parseDouble(g[2])};
    }

    /** The last HUD ki line ("Ki 120 / 160") as {ki, max}. */
    static int[] ki(String out) {
        String[] g = last(out, "\n {2}Ki ([\\d,]+) / ([\\d,]+)");
        return new int[] {Integer.parseInt(g[0].replace(",", "")), Integer.parseInt(g[1].replace(",", ""))};
    }

    /** The last HUD health line ("  30/34") as {health, max}. */
    static int[] health(String out) {
        String[] g = last(out, "\n {2}(\\d+)/(\\d+)\n");
        return new int[] {Integer.parseInt(g[0]), Integer.parseInt(g[1])};
    }

    private static String[] last(String out, String regex) {
        Matcher m = Pattern.compile(regex).matcher(out);
        String[] groups = null;
        int from = 0;
        while (m.find(from)) {
            groups = new String[m.groupCount()];
            for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
            from = m.start() + 1;
        }
        if (groups == null) throw new AssertionError("not shown (" + regex + "):\n" + out);
        return groups;
    }
}
