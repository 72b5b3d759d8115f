/*
 * Runnable that, when run, passes three fields of its enclosing b instance to the static method
 * access$3300 of a.
 */
package com.tencent.android.tpush.service.b;

class c
  implements Runnable
{
  final b a_3;

  c(b outer)
  {
    this.a_3 = outer;
  }

  @Override
  public void run()
  {
    a.access$3300(this.a_3.c_3, this.a_3.a_3, this.a_3.b);
  }
}
