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
 * There is one overload for each source kind in the imported library, and all of them are built
 * the same way.
 */
public class ExceptionTransformer implements j {
    public static ExceptionTransformer apply() {
        return new ExceptionTransformer();
    }

    @Override
    public i apply(h upstream) {
        // The handler ignores the throwable and always returns the original upstream. The other
        // overloads follow the same pattern.
        return upstream.n(new e.a.s.c_2<Throwable, i>() {
            @Override
            public i apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }

    public f.b.a apply(d_2 upstream) {
        return upstream.b(new e.a.s.c_2<Throwable, f.b.a>() {
            @Override
            public f.b.a apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }

    public g apply(e_2 upstream) {
        return upstream.a(new e.a.s.c_2<Throwable, g>() {
            @Override
            public g apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }

    public c_2 apply(a upstream) {
        return upstream.a(new e.a.s.c_2<Throwable, c_2>() {
            @Override
            public c_2 apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }

    public o apply(m upstream) {
        return upstream.e(new e.a.s.c_2<Throwable, o>() {
            @Override
            public o apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }
}
