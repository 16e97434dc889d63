package com.sec.engine.config2;

import android.os.Build;
import android.text.TextUtils;

import com.sec.engine.core.SdkContext;
import com.sec.engine.data.tree.ConditionEvaluator;
import com.sec.engine.data.tree.LeafNode;
import com.sec.engine.manager.AvEngine;
import com.sec.engine.security.AVLA;
import com.sec.engine.support.device.UuidProvider;
import com.sec.engine.util.StringUtil;

/**
 * 
 * 설정별 트리 구조의 조건에 실제 값을 대입시키기 위한 클래스
 * 
 * 트리의 최하단 잎의 key 로부터 {@link Key2} 타입을 구하고, 해당 값을
 * 대입할 때에는 {@link RuleEvaluator#fieldValue(Key2)} 로 값을 반환시키는 방식으로 동작된다. 그리고 조건의
 * {@link LeafNode#getType()} 에 따라 값을 비교함.
 * 
 *
 */
public final class RuleEvaluator extends ConditionEvaluator {

    public final AvEngine engineContext;

    public RuleEvaluator(final AvEngine engineContext) {
        this.engineContext = engineContext;
    }

    @Override
    public final String resolveValue(final Key2 key) {
        return fieldValue(key);
    }

    @Override
    public final boolean matchValue(final LeafNode leaf) {
        final Key2 key = Key2.fromName(leaf.getKey());
        final String field = fieldValue(key);

        if (TextUtils.isEmpty(field)) {
            return false;
        }

        // 21: 같음, 22: 다름, 23 ~ 26: 버전 크기 비교
        final int type = leaf.getType();
        final String leafValue = leaf.getValue();

        switch (key) {
            case UUID:
            case CHANNEL:
            case DEVICE_MODEL: {
                if (!TextUtils.isEmpty(field)) {
                    switch (type) {
                        case 21: {
                            return field.equals(leafValue);
                        }
                        case 22: {
                            return !field.equals(leafValue);
                        }
                    }
                }
                break;
            }
            case ENGINE_VERSION:
            case SIGLIB_VERSION:
            case SYSTEM_VERSION: {
                final int result = StringUtil.compareVersions(field, leafValue);
                switch (type) {
                    case 21: {
                        return result == 0;
                    }
                    case 22: {
                        return result != 0;
                    }
                    case 23: {
                        return result < 0;
                    }
                    case 24: {
                        return result <= 0;
                    }
                    case 25: {
                        return result > 0;
                    }
                    case 26: {
                        return result >= 0;
                    }
                }
                break;
            }
        }

        return false;
    }

    /**
     * {@link Key2#ENGINE_VERSION}, {@link Key2#CHANNEL} 등의 키값으로부터 값을 반환시킨다.
     * 
     * @param key 조건의 {@link LeafNode#getKey()} 를 {@link ConditionEvaluator.Key2} 로 변환한
     *            값
     * @return 값이 없거나 조건에서 사용불가능한 키인 경우 null, 존재하면 값을 반환
     * 
     * @see Key2
     */
    private String fieldValue(final Key2 key) {
        final SdkContext context = this.engineContext.getContext();

        switch (key) {
            case CHANNEL:
                return this.engineContext.getChannel();
            case UUID:
                return UuidProvider.getUuid(context);
            case SYSTEM_VERSION:
                return Build.VERSION.RELEASE;
            case DEVICE_MODEL:
                return Build.MODEL;
            case SIGLIB_VERSION:
                return AVLA.getInstance().getSigLibVersion();
            case ENGINE_VERSION:
                return AVLA.getInstance().getEngineVersion();
        }

        return null;
    }
}
