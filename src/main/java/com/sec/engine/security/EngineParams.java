/*
 * Mutable holder for two int and three double parameters read by AVLA.applyAiParams. Every field
 * starts at -1, the unset marker there, so a new object changes nothing until a setter runs.
 */
package com.sec.engine.security;

public final class EngineParams {
    public int aiesParamA = -1;
    public int aiesParamB = -1;
    /**
     * The three doubles are forwarded only together, so setting one or two of them alone has no
     * effect on the engine.
     */
    public double aierParamA = -1.0d;
    public double aierParamB = -1.0d;
    public double aierParamC = -1.0d;

    public final int getAiesParamA() {
        return aiesParamA;
    }

    public final int getAiesParamB() {
        return aiesParamB;
    }

    public final double getAierParamA() {
        return aierParamA;
    }

    public final double getAierParamB() {
        return aierParamB;
    }

    public final double getAierParamC() {
        return aierParamC;
    }

    public final void setAiesParamA(int aiesParamA) {
        this.aiesParamA = aiesParamA;
    }

    public final void setAiesParamB(int aiesParamB) {
        this.aiesParamB = aiesParamB;
    }

    public final void setAierParamC(double aierParamC) {
        this.aierParamC = aierParamC;
    }

    public final void setAierParamA(double aierParamA) {
        this.aierParamA = aierParamA;
    }

    public final void setAierParamB(double aierParamB) {
        this.aierParamB = aierParamB;
    }

}
