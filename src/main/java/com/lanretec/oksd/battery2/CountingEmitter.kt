package com.lanretec.oksd.battery2

import ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.uc608ub2e4ud558ud558uc608uc608_2
import ud558uc608ud3b8ub2e4ub2e4uc608uc608ud558ub2e4.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.ud558ub2e4ud3b8ud558ud3b8_2

object CountingEmitter : uc608ub2e4ud558ud558uc608uc608_2<Int> {
    override fun 편다예다하다편하편(it: ud558ub2e4ud3b8ud558ud3b8_2<Int>) {
        try { Thread.sleep(2000) } catch (e: Exception) {}
        it.편다예다하다편하편(0)
        try { Thread.sleep(1000) } catch (e: Exception) {}
        it.편다예다하다편하편(1)
        try { Thread.sleep(1000) } catch (e: Exception) {}
        it.편다예다하다편하편(2)
        try { Thread.sleep(1000) } catch (e: Exception) {}
        it.편다예다하다편하편(3)
        try { Thread.sleep(50) } catch (e: Exception) {}
        it.예편예하다편()
    }
}
