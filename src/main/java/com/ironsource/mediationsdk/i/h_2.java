/*
 * Callback interface whose methods receive an instance string; a and f also receive a c_2 error.
 */
package com.ironsource.mediationsdk.i;

public interface h_2 {

    void a(String instance, com.ironsource.mediationsdk.f.c_2 error);

    void b(String instance);

    void c(String instance);

    void d(String instance);

    void e(String instance);

    void f(String instance, com.ironsource.mediationsdk.f.c_2 error);

    void g(String instance);
}
