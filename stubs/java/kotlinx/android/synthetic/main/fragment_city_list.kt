/*
 * Stands for the kotlinx Android synthetic properties of layout fragment_city_list (code of a removed compiler
 * plugin): the views that CityListFragment uses, looked up by id.
 */
package kotlinx.android.synthetic.main.fragment_city_list

import android.view.View
import androidx.fragment.app.Fragment
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.ys.clear.yjwjgl.R

val Fragment.recycler_city: SwipeRecyclerView get() = requireView().findViewById(R.id.recycler_city)
val Fragment.btn_add: View get() = requireView().findViewById(R.id.btn_add)
