/*
 * Keeps one process-wide list of r entries that are looked up by the string their l() returns. d()
 * returns the first matching entry, or creates and registers a new one when none matches, so
 * lookups never yield null. c() merges each qualifying entry's four JSON settings with those of
 * the entry named by its j(), and e() collects distinct string values from three of those
 * settings.
 */
package com.ironsource.mediationsdk.h;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class s {
    private static s b = null;
    private ArrayList<r> a = new ArrayList<>();

    private s() {

    }

    /**
     * Creates the instance on first use; synchronized so that concurrent first calls still share
     * one object.
     */
    public static synchronized s f() {
        if (b == null) {
            b = new s();
        }
        return b;
    }

    /**
     * Nulls are dropped, but names are not checked for duplicates, so b() and d() see only the
     * first entry with a given name.
     */
    public void a(r provider) {
        if (provider != null) {
            a.add(provider);
        }
    }

    public boolean b(String name) {
        for (r p : a) {
            if (p.l().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void c() {
        // merges the settings of each matching provider with those of the provider it refers to;
        // the loop walks a copy, as d() may register the referenced provider
        for (r p : new ArrayList<>(a)) {
            // Only entries whose t() is true and whose m() is non-empty are merged.
            if (p.t() && !TextUtils.isEmpty(p.m())) {
                // d() registers a new, empty entry if none matches, so the merge always has a
                // partner.
                r referenced = d(p.j());
                p.v(com.ironsource.mediationsdk.m.m.X(p.b(), referenced.b()));
                p.B(com.ironsource.mediationsdk.m.m.X(p.h(), referenced.h()));
                p.F(com.ironsource.mediationsdk.m.m.X(p.o(), referenced.o()));
                p.y(com.ironsource.mediationsdk.m.m.X(p.d(), referenced.d()));
            }
        }
    }

    public r d(String name) {
        for (r p : a) {
            if (p.l().equals(name)) {
                return p;
            }
        }

        // When no entry matches, the new entry is appended and returned.
        r p = new r(name);
        a(p);
        return p;
    }

    /**
     * Skips empty values, and the set drops duplicates. Any exception ends the scan, and the
     * values gathered up to then are returned.
     */
    public HashSet<String> e(String field, String type) {
        HashSet<String> values = new HashSet<>();

        try {
            for (r p : a) {
                if (p.m().equals(field)) {
                    if (p.o() != null && p.o().length() > 0 && !TextUtils.isEmpty(p.o().optString(type))) {
                        values.add(p.o().optString(type));
                    }
                    if (p.h() != null && p.h().length() > 0 && !TextUtils.isEmpty(p.h().optString(type))) {
                        values.add(p.h().optString(type));
                    }
                    if (p.d() != null && p.d().length() > 0 && !TextUtils.isEmpty(p.d().optString(type))) {
                        values.add(p.d().optString(type));
                    }
                }
            }
        } catch (Exception ignors) {

        }

        return values;
    }
}
