/*
 * Stands for the kotlinx Android synthetic properties of layout fragment_city_select (code of a removed compiler
 * plugin): the views that CitySelectFragment uses, looked up by id.
 */
package kotlinx.android.synthetic.main.fragment_city_select

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ys.clear.yjwjgl.R

val Fragment.tvAddressInfo: TextView get() = requireView().findViewById(R.id.tvAddressInfo)
val Fragment.tvGoBackUpOneLevel: TextView get() = requireView().findViewById(R.id.tvGoBackUpOneLevel)
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
