/*
 * Gives Kotlin's JVM Synchronized annotation a name in this package.
 */
package com.daltevex.common.annotation

typealias Synchronized = kotlin.jvm.Synchronized
