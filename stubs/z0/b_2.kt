// Stands in for the obfuscated outside class z0.b, whose nested interface a_2 DeferredHolder implements.
package z0

class b_2 {
    interface a_2
}
