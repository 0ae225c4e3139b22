// Stand-in for the callback listener type that the application only stores.
package org.a.a;

public interface l {
}
