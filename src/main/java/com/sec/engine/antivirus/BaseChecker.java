/*
 * Base type for checkers that run as unzip steps.
 */
package com.sec.engine.antivirus;

import com.sec.engine.core.data.AssetUnzipper.UnzipStep;

public abstract class BaseChecker implements UnzipStep {
}
