/*
 * Names the JVM's weak reference class, whose referent may still be collected.
 */
package com.daltevex.common.collection

typealias WeakReference<T> = java.lang.ref.WeakReference<T>
