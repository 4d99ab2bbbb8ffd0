/*
 * Draws a leaderboard overlay: a dimmed full-width backdrop holding a centered black panel that
 * shows a spinner while RankViewModel loads, and otherwise a title, a scrolling list of ranked
 * rows and the current user's own row pinned at the bottom. Paging is driven from composition
 * itself: each pass checks whether the last loaded row is visible and, if so, asks the view model
 * for the page after that row's id. A close icon stays on top of the panel in every state and
 * clears the app overlay through AppViewModel.
 */
package ui.rank

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ads.Analytics
import app.nav.AppViewModel
import com.velteno.jallalor.R
import ui.row.rankRow
import app.display.scaleSize

@Composable
fun rankView(
    appViewModel: AppViewModel,
    viewModel: RankViewModel = viewModel(),
) {
    val listState = rememberLazyListState()
    // Keyed on a constant, so the screen is logged once when the view enters composition rather
    // than on every recomposition.
    LaunchedEffect(true) {
        Analytics.logScreenView("rank_view", "RankView")
    }
    // Request the next page once the last loaded row is visible
    val visibleItemsInfo = listState.layoutInfo.visibleItemsInfo
    // The loading and hasMore checks stop duplicate or pointless requests, and the empty-list
    // check keeps last() from throwing. For example, with 20 rows loaded the request fires once
    // row index 19 is visible and passes the id of items[19] as the cursor.
    if (visibleItemsInfo.isNotEmpty() && !viewModel.isLoadingMore() && viewModel.hasMore()
        && viewModel.items.value.isNotEmpty() && visibleItemsInfo.last().index == viewModel.items.value.size - 1
    ) {
        viewModel.loadMore(viewModel.items.value.last().id)
    }
    Surface(modifier = Modifier.fillMaxWidth(), color = Color.Black.copy(alpha = 0.4f)) {
        BoxWithConstraints {
            // The panel's height comes from maxWidth and its width from maxHeight, each divided by
            // 1.3. For example, 800 by 400 dp constraints give a panel about 307.7 dp wide and
            // 615.4 dp tall.
            val size = maxWidth / 1.3f
            val w = maxHeight / 1.3f
            Surface(
                modifier = Modifier
                    .size(width = w, height = size)
                    .align(Alignment.Center), shape = RoundedCornerShape(5), color = Color.Black
            ) {
                // The spinner replaces the whole body while loading, but the close row below sits
                // outside this branch, so the overlay can still be dismissed.
                if (viewModel.isLoading.value) {
                    Box {
                        CircularProgressIndicator(
                            Modifier
                                .size(scaleSize(35).dp, scaleSize(35).dp)
                                .align(Alignment.Center), color = Color.White
                        )
                    }
                } else {
                    Column(
                        Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterHorizontally
                    ) {
                        // The title appears only once a rank value exists, and that value is
                        // passed as the format argument of the string.
                        viewModel.rank.value?.let {
                            Text(
                                stringResource(R.string.LEADERBOARD_TITLE, it),
                                modifier = Modifier.padding(top = scaleSize(8).dp),
                                color = Color.White,
                                fontSize = scaleSize(20).sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Spacer(modifier = Modifier.height(scaleSize(8).dp))

                        val me = appViewModel.config.value
                        // The list waits for the user's config, because its id marks which row
                        // belongs to the current user; rows are numbered from 1.
                        if (me != null) {
                            LazyColumn(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = scaleSize(50).dp), state = listState) {
                                itemsIndexed(viewModel.items.value) { index, item ->
                                    rankRow(
                                        appViewModel, item, index + 1, item.id == me.id
                                    )
                                }
                            }
                        }
                    }
                    // This bottom-arranged column is stacked over the list inside the same
                    // Surface, so the user's own row at its server-given position stays visible
                    // while the list scrolls.
                    val me = appViewModel.config.value
                    if (me != null) {
                        val position = viewModel.position.value
                        if (position != null) {
                            Column(
                                Modifier.fillMaxWidth(), Arrangement.Bottom, Alignment.CenterHorizontally
                            ) {
                                rankRow(appViewModel, me, position, true)
                            }
                        }
                    }
                }
                // Declared last, so it is drawn above both the spinner and the list; the icon sits
                // at the top-right corner, pulled 6 scaled units inward.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    Image(painter = painterResource(id = R.drawable.ic_close),
                        modifier = Modifier
                            .size(scaleSize(30).dp, scaleSize(30).dp)
                            .offset(x = (-scaleSize(6)).dp, y = scaleSize(6).dp)
                            .clickable(onClick = {
                                appViewModel.clearOverlay()
                            })
                            , contentDescription = null)
                }

            }
        }
    }
}
