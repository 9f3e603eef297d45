/*
 * Declares one stop() operation for anything that can be halted.
 */
package com.zaltelio.service;

interface Stoppable {
    void stop();
}
