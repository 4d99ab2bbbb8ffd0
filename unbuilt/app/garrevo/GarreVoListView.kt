/*
 * Lays out the private game list in a translucent, rounded panel sized from the available space,
 * with pull-to-refresh and a divider under each row. BoxWithConstraints provides the parent's
 * maximum width and height. SwipeRefresh shows its indicator from viewModel.loading and, on a
 * pull, launches loadPrivateGames in a scope tied to this composition. GarreVoCell draws each
 * entry of viewModel.games and receives both view models.
 */
package app.garrevo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.viewmodel.AppViewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.launch

@Composable
fun GarreVoListView(appViewModel: AppViewModel, viewModel: GarreVoViewModel) {
    val coroutineScope = rememberCoroutineScope()

    BoxWithConstraints {
        val parentWidth = maxWidth
        val parentHeight = maxHeight

        // Both bounds are divided by 1.45. For a parent 800dp wide and 400dp tall, width is about
        // 552dp and height is about 276dp.
        val width = parentWidth / 1.45f
        val height = parentHeight / 1.45f

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The surface takes its width from the height value and its height from the width
            // value. With the numbers above, the panel is about 276dp wide and 552dp tall.
            Surface(
                modifier = Modifier.size(width = height, height = width),
                shape = RoundedCornerShape(5),
                color = Color.a().copy(alpha = 0.5f)
            ) {
                SwipeRefresh(
                    state = rememberSwipeRefreshState(viewModel.loading.value),
                    onRefresh = {
                        coroutineScope.launch {
                            viewModel.loadPrivateGames()
                        }
                    }
                ) {
                    LazyColumn(modifier = Modifier.fillMaxWidth()) {
                        // The index is ignored, and items carry no key, so rows are matched by
                        // position when the list changes.
                        itemsIndexed(viewModel.games.value) { _, game ->
                            GarreVoCell(appViewModel, viewModel, game)
                            Divider(
                                color = Color.e().copy(alpha = 0.3f),
                                thickness = 1.dp
                            )
                        }
                    }
                }
            }
        }
    }
}
