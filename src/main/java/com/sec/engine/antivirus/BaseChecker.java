package com.sec.engine.antivirus;

import com.sec.engine.core.data.UnzipStep;

public abstract class BaseChecker implements UnzipStep {
}
