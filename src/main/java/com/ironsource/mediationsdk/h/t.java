/*
 * Holds settings for one ad unit: numbers fixed at construction, two strings set later through m()
 * and n(), and a list of n placements. a() keeps a fallback placement in j, and c() returns the
 * first placement whose f() is true, or that fallback otherwise.
 */
package com.ironsource.mediationsdk.h;

import java.util.ArrayList;

public class t {
    private String f;
    private String g;
    private int c;
    private int e;
    private int i;
    private int h;
    private boolean d;
    private com.ironsource.mediationsdk.m.b k;

    private ArrayList<n> a = new ArrayList<>();
    private n j;

    private d_2 b;

    public t(int priority, boolean enabled, int frequency, int capacity, int limit, d_2 settings,
             com.ironsource.mediationsdk.m.b extra) {
        this.c = priority;
        this.d = enabled;
        this.e = frequency;
        this.h = capacity;
        this.b = settings;
        this.i = limit;
        this.k = extra;
    }

    public void a(n placement) {
        if (placement != null) {
            a.add(placement);
            // The first added placement becomes the fallback, and any later one whose b() is 0
            // replaces it. Adding p1 (b=3), p2 (b=0), p3 (b=0) leaves j as p3.
            if (j == null || placement.b() == 0) {
                j = placement;
            }
        }
    }

    public String b() {
        return f;
    }

    /**
     * Returns null when no placement has been added.
     */
    public n c() {
        for (n p : a) {
            if (p.f()) {
                return p;
            }
        }
        return j;
    }

    public int d() {
        return i;
    }

    public int e() {
        return h;
    }

    public String f() {
        return g;
    }

    public int g() {
        return c;
    }

    public int h() {
        return e;
    }

    public boolean i() {
        return d;
    }

    public com.ironsource.mediationsdk.m.b j() {
        return k;
    }

    public d_2 k() {
        return b;
    }

    /**
     * Matches on c() and returns the first match, or null when none matches.
     */
    public n l(String name) {
        for (n p : a) {
            if (p.c().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public void m(String name) {
        this.f = name;
    }

    public void n(String title) {
        this.g = title;
    }
}
