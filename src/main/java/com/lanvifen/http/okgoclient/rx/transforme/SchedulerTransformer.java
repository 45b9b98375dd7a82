package com.lanvifen.http.okgoclient.rx.transforme;

import e.a.a;
import e.a.c_2;
import e.a.d_2;
import e.a.e_2;
import e.a.g;
import e.a.h;
import e.a.i;
import e.a.j;
import e.a.m;
import e.a.o;

/**
 * The h and m overloads make three calls, with e.a.p.b.a.a() in the last call. The other overloads
 * make a single call with e.a.v.a.a().
 */
public class SchedulerTransformer implements j {
    public static SchedulerTransformer apply() {
        return new SchedulerTransformer();
    }

    @Override
    public i apply(h upstream) {
        return upstream.p(e.a.v.a.a()).s(e.a.v.a.a()).l(e.a.p.b.a.a());
    }

    public f.b.a apply(d_2 upstream) {
        return upstream.c(e.a.v.a.a());
    }

    public g apply(e_2 upstream) {
        return upstream.b(e.a.v.a.a());
    }

    public c_2 apply(a upstream) {
        return upstream.b(e.a.v.a.a());
    }

    public o apply(m upstream) {
        return upstream.g(e.a.v.a.a()).i(e.a.v.a.a()).d(e.a.p.b.a.a());
    }
}
