package com.lanretec.oksd.agreement

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.city.data.ClickHelper
import app.city.data.ToastUtils
import com.data.model.FeedbackRequest
import com.lanretec.oksd.xcsd.ViewModelActivity
import com.weather.repository.FeedbackViewModel
import com.ys.clear.yjwjgl.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 意见反馈: sends the text the user wrote
 */
class FeedbackActivity : ViewModelActivity<FeedbackViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun createViewModel(): FeedbackViewModel = getViewModel()

    override fun initData() {
        viewModel.feedback.observe(this) {
            ToastUtils.showShort("提交成功，感谢您的反馈")
            finish()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initListeners() {
        ClickHelper.bindClick(findViewById(R.id.tv_submit), object : ClickHelper.Action {
            override fun onClick() {
                val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
                if (content.isEmpty()) {
                    ToastUtils.showShort("请输入反馈内容")
                    return
                }
                viewModel.getFeedback(FeedbackRequest(content))
            }
        })
    }
}
