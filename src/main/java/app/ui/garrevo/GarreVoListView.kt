/*
 * Lays out the private game list inside a semi-transparent, rounded card sized from the space
 * available. BoxWithConstraints supplies the maximum width and height, and each is divided by 1.45
 * to size the card. A SwipeRefresh wraps a LazyColumn: its indicator follows viewModel.loading,
 * and a pull launches viewModel.getPrivateGames() in this composable's scope. Rows come from
 * viewModel.games, each drawn by GarreVoCellView with a thin divider after it, so the list
 * recomposes whenever the view model replaces those values.
 */
package app.ui.garrevo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.nav.AppViewModel
import app.garrevo.GarreVoCellView
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.launch

@Composable
fun GarreVoListView(
    appViewModel: AppViewModel,
    viewModel: GarreVoViewModel,
) {
    val coroutineScope = rememberCoroutineScope()

    BoxWithConstraints {
        // The values are in dp units, and dividing by 1.45 keeps about 69% of each dimension; a
        // 800 by 400 box gives about 551.7 and 275.9.
        val cardWidth = maxWidth.value / 1.45f
        val cardHeight = maxHeight.value / 1.45f

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // In the 800 by 400 example the card is about 551.7 wide and 275.9 tall.
            Card(
                modifier = Modifier.size(
                    width = cardWidth.dp, height = cardHeight.dp
                ),
                shape = RoundedCornerShape(5),
                backgroundColor = Color.Black.copy(0.5f),
            ) {
                SwipeRefresh(
                    state = rememberSwipeRefreshState(viewModel.loading.value),
                    onRefresh = {
                        coroutineScope.launch {
                            viewModel.getPrivateGames()
                        }
                    }
                ) {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth()
                    ) {

                        // Reading games.value inside the builder makes the rows follow each new
                        // list, and an empty list draws no rows.
                        val games = viewModel.games.value

                        itemsIndexed(games) { _, game ->
                            GarreVoCellView(
                                appViewModel,
                                viewModel,
                                game
                            )
                            // A divider follows every cell, including the last one.
                            Divider(
                                color = Color.Gray.copy(0.3f),
                                thickness = 1.dp
                            )

                        }
                    }
                }
            }
        }
    }
}
