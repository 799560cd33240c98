package com.valtetor.filter;

/**
 * An image buffer handed to the native filter code (GLSLRender.nativeTextImage and the
 * FilterAlgorithm calls); the native side reads and writes it.
 */
public class QImage {
}
