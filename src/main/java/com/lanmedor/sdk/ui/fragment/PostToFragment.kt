/*
 * Lets the user pick a community chat (loop) to post a recorded or shared video to, then hands
 * that choice to the hosting CameraNewActivity and opens the next screen. On view creation it
 * shows three placeholder communities, starts a "loops-for-post" GET request through
 * BaseAPIService whose callback closure receives this fragment, and builds a sticky-header list
 * through filterCommunities. On Next, the selected communityModel and loopsModel, which this class
 * only reads, are copied into the activity. One of four routes is then taken from the arguments
 * and activity flags: AI post, copy of an external shared file into a new part file, back to the
 * camera for an external link, or normal post.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.ProfileItemDecor
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.RepostDestinationsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentPostToBinding
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.adapter.RepostSectionAdapter
import com.lanmedor.sdk.ui.customview.stickyheaders.StickyHeaderLayoutManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class PostToFragment : Fragment(), View.OnClickListener {
    internal var binding: FragmentPostToBinding? = null
    /**
     * Host activity, cast in onCreate or replaced by setContext; every handoff and fragment
     * transaction goes through it, so each use is null-checked.
     */
    private var context: CameraNewActivity? = null
    internal var apiService: BaseAPIService? = null
    private var repostAdapter: RepostSectionAdapter? = null
    internal var communityModel: CommunityModel? = null
    internal var loopsModel: LoopsModel? = null
    /**
     * goToAi comes from the "goToAI" argument and the two external flags from the activity;
     * together they choose the route taken in onClick.
     */
    private var goToAi = false
    private var fromExternalApp = false
    private var fromExternalAppLink = false
    /**
     * Video metadata read from the arguments and forwarded unchanged to the next post screen;
     * missing keys leave 0 or null.
     */
    private var compressedVideoPath: String? = null
    private var videoHeight = 0
    private var videoWidth = 0
    private var videoDuration = 0
    /**
     * Destination of the copied shared video in the external-app route.
     */
    private var mergedVideoFile: File? = null
    internal val allCommunities = ArrayList<CommunityModel>()
    /**
     * The adapter is built with this same list and later updates only call
     * notifyAllSectionsDataSetChanged, so the list is cleared and refilled in place rather than
     * replaced.
     */
    private val filteredCommunities = ArrayList<CommunityModel>()

    fun getCameraActivity(): CameraNewActivity? {
        return context
    }

    fun setContext(context: CameraNewActivity?) {
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unchecked cast: hosting this fragment in any other activity throws here, and it
        // overwrites any value passed earlier to setContext.
        context = getActivity() as CameraNewActivity
        if (arguments != null) {
            goToAi = arguments!!.getBoolean("goToAI")
            if (context != null) {
                fromExternalApp = context!!.isFromExternalApp()
                fromExternalAppLink = context!!.isFromExternalAppLink()
            }
            videoDuration = arguments!!.getInt("videoDuration")
            videoHeight = arguments!!.getInt("videoSizeH")
            videoWidth = arguments!!.getInt("videoSizeW")
            compressedVideoPath = arguments!!.getString("compressVideoFilePath")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPostToBinding.inflate(inflater, container, false)
        // Both external flows swap the back icon for a close icon; both buttons call backManage,
        // so only the look differs.
        if (context != null && (context!!.isFromExternalApp()
                    || context!!.isFromExternalAppLink())
        ) {
            binding!!.llBack.setVisibility(View.GONE)
            binding!!.llClose.setVisibility(View.VISIBLE)
        }
        return binding!!.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, filterCommunities, showNoSearchResult and onClick would throw on binding!!.
        binding = null
    }

    override fun onStart() {
        // Runs on every start, so the white status bar is restored whenever this screen becomes
        // visible again.
        Utility.changeWindowStatusBarColor(context, R.color.colorWhite)
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.rvCommunities.addOnScrollListener(
            PostToFragmentInitViewsScrollListenerClosure1x1(binding!!, this)
        )
        binding!!.searchView.addTextChangedListener(
            PostToFragmentInitViewsClosure1x1(
                binding!!,
                this
            )
        )
        binding!!.llCancel.setOnClickListener(this)
        binding!!.llBack.setOnClickListener(this)
        binding!!.llClose.setOnClickListener(this)
        binding!!.btnNext.setOnClickListener(this)
        // Next starts disabled, and nothing in this class enables it again.
        binding!!.btnNext.setEnableDisable(false)
        // Placeholder community with dummy chats, added three times
        var model: CommunityModel? = CommunityModel()
        model!!.communityId = "-1001"
        var placeholderChat: RepostDestinationsModel? = RepostDestinationsModel()
        placeholderChat!!.setChatId("-1001")
        model.getChats().add(placeholderChat)
        model.getChats().add(placeholderChat)
        model.getChats().add(placeholderChat)
        allCommunities.add(model)
        allCommunities.add(model)
        allCommunities.add(model)
        // An empty search takes the show-all branch and, on this first call, creates the layout
        // manager, decoration and adapter.
        filterCommunities("")
        try {
            // Cancels a request left over from an earlier view of this same fragment instance,
            // since apiService outlives onDestroyView.
            if (apiService != null) {
                apiService!!.cancelCall()
            }

            //call-for-post
            apiService = BaseAPIService(
                context, "loops-for-post", null, true,
                PostToFragmentCallApiForPostToDestinationsClosure(this), "GET", false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        if (v === binding!!.llCancel) {
            binding!!.searchView.setText("")
        } else if (v === binding!!.llBack) {
            backManage()
        } else if (v === binding!!.llClose) {
            backManage()
        } else if (v === binding!!.btnNext) {
            if (context != null) {
                // Selections may still be null; the safe calls pass null into the activity instead
                // of failing.
                context!!.chatId = loopsModel?.getChatId()
            }
            if (context != null) {
                context!!.communityModel = communityModel
            }
            if (context != null) context!!.setCommunityId(
                communityModel?.communityId
            )
            if (context != null) context!!.setCommunityHandle(
                communityModel?.handle
            )
            if (context != null) context!!.isCommunityResponseReady = true
            if (context != null) context!!.group = loopsModel?.getGroup()
            if (context != null) context!!.setSettings(loopsModel?.getSettings())
            // The activity's action list is replaced only when the loop has a non-empty one, so an
            // empty list keeps whatever the activity already held.
            if (loopsModel?.getActionList() != null && loopsModel!!.getActionList().size > 0) {
                if (context != null) context!!.actionList = loopsModel?.getActionList()!!
            }
            // Uses the group just copied above; a null group or null name gives an empty loop
            // name.
            if (context != null) context!!.loopName = context!!.group?.name ?: ""
            // Routes are checked in this order, so with goToAi and fromExternalApp both true the
            // AI screen wins.
            if (goToAi) {
                if (context != null) {
                    context!!.aiVideoPostFragment = AutoVideoPostFragment()
                }
                val bundle = Bundle()
                bundle.putInt("videoDuration", videoDuration)
                if (context != null) context!!.aiVideoPostFragment
                    ?.setArguments(bundle)
                if (context != null) {
                    // The next screen is added on top of this one with a back-stack entry, so
                    // backManage can pop back to it.
                    context!!.getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, context!!.aiVideoPostFragment!!, "Post")
                        .addToBackStack("Post").commit()
                }
            } else if (fromExternalApp) {
                // A null shared path or destination, or any I/O error, is printed and the click
                // returns without opening any screen.
                mergedVideoFile = createPartFile(context)
                val srcFile = context?.getSharedUrl()?.let { File(it) }
                val destFile = mergedVideoFile?.getAbsolutePath()?.let { File(it) }
                try {
                    val `is`: InputStream = FileInputStream(srcFile)
                    `is`.use {
                    val os: OutputStream = FileOutputStream(destFile)
                    os.use {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (`is`.read(buffer).also { length = it } > 0) {
                        os.write(buffer, 0, length)
                    }

                    //close the streams
                    `is`.close()
                    os.flush()
                    os.close()
                    }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                val bundle = Bundle()
                bundle.putString("path", mergedVideoFile?.getAbsolutePath())
                // Marks the shared video as not yet added before the merge screen opens with the
                // copied file's path.
                context?.getIntent()?.putExtra("sharedVideoAdded", false)
                if (context != null) context!!.mergeAndPlayFragment = VideoMergeAndPlayFragment()
                if (context != null) context!!.mergeAndPlayFragment?.setArguments(bundle)
                if (context != null) {
                    context!!.getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, context!!.mergeAndPlayFragment!!, "Play")
                        .addToBackStack("Play").commit()
                }
            } else if (fromExternalAppLink) {
                if (context != null) {
                    // The link flow opens a fresh camera screen instead of a post screen.
                    context!!.mCameraFragment = CameraNewFragment()
                    context!!.getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, context!!.mCameraFragment!!, "Camera")
                        .addToBackStack("Camera").commit()
                }
            } else {
                if (context != null) {
                    context!!.videoPostFragment = VideoPostFragment()
                }
                val bundle = Bundle()
                bundle.putInt("videoSizeH", videoHeight)
                bundle.putInt("videoSizeW", videoWidth)
                bundle.putInt("videoDuration", videoDuration)
                // Forwards the same keys read in onCreate, so VideoPostFragment receives this
                // fragment's arguments as they came in.
                bundle.putString("compressVideoFilePath", compressedVideoPath)
                if (context != null) context!!.videoPostFragment
                    ?.setArguments(bundle)
                if (context != null) {
                    context!!.getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, context!!.videoPostFragment!!, "Post")
                        .addToBackStack("Post").commit()
                }
            }
        }
    }

    fun backManage() {
        // With exactly one back-stack entry the activity finishes the flow through onPullComplete;
        // with two or more the top entry is popped and any merge-and-play screen is told to resume
        // playing.
        if (context != null && context!!.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            context!!.onPullComplete()
        } else {
            if (context != null) context!!.getSupportFragmentManager().popBackStack()
            if (context != null && context!!.mergeAndPlayFragment != null) {
                context!!.mergeAndPlayFragment?.setVideoPlay()
            }
        }
    }

    /**
     * Counts files in the profile_video folder whose names contain the activity's timeStamp, plus
     * one. With files "T_Part1.mp4" and "T_Part2.mp4" for stamp T it returns 3. Empty files still
     * count and are only logged, and a missing folder gives 1.
     */
    fun getPartNumber(): Int {
        var totalPartNo = 1
        val videoDir = context?.getExternalFilesDir("profile_video")
        if (videoDir != null && videoDir.exists()) {
            val files: Array<File>? = videoDir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.name.contains(context?.timeStamp.toString())) {
                        Utility.showLog("Files", "FileName:" + file.name)
                        if (file.length() == 0L) {
                            Utility.showLog("Files", "L 0 FileName:" + file.name)
                        }
                        totalPartNo++
                    }
                }
            }
        }
        Utility.showLog("TAG", "$totalPartNo Part No")
        return totalPartNo
    }

    fun createPartFileName(): String? {
        // When timeStamp is empty (not null) a new one is made from the current time in
        // milliseconds and part 1 is used, giving "<millis>_Part1"; otherwise the next number
        // comes from getPartNumber.
        return if (context != null && (context!!.timeStamp != null && context!!.timeStamp.length == 0)) {
            if (context != null) context!!.timeStamp = Date().time.toString()
            context?.timeStamp + "_Part" + 1
        } else {
            context?.timeStamp + "_Part" + getPartNumber()
        }
    }

    /**
     * Null or empty text restores every community with all its chats and leaves the no-result view
     * as it is. Otherwise a chat stays when its group name contains the text, ignoring case under
     * Locale.ROOT. A community is kept if any chat matches, or else with all chats if its own name
     * matches. For "ab", community "Team" with loops "Abc" and "Xyz" keeps only "Abc", while
     * community "Abba" with loop "Q" keeps "Q".
     */
    fun filterCommunities(searchText: String?) {
        filteredCommunities.clear()
        if (TextUtils.isEmpty(searchText)) {
            filteredCommunities.addAll(allCommunities)
            for (communityModel in filteredCommunities) {
                // filteredLoops lives on the shared model objects, so each pass rewrites the
                // entries of allCommunities too; the placeholder instance is simply refilled three
                // times.
                communityModel.filteredLoops.clear()
                communityModel.filteredLoops.addAll(communityModel.chats)
            }
        } else {
            var isCommunityMatch = false
            for (communityModel in allCommunities) {
                communityModel.filteredLoops.clear()
                communityModel.filteredLoops.addAll(
                    communityModel.chats
                        .filter { o: LoopsModel? ->
                            if (o != null && o.getGroup() != null && o.getGroup()
                                    .name != null
                            ) {
                                o.getGroup().name
                                    .lowercase(Locale.ROOT)
                                    .contains(
                                        searchText!!.lowercase(
                                            Locale.ROOT
                                        )
                                    )
                            } else {
                                false
                            }
                        })
                if (communityModel.filteredLoops.isNotEmpty()) {
                    filteredCommunities.add(communityModel)
                } else {
                    isCommunityMatch =
                        communityModel.name.lowercase(Locale.ROOT)
                            .contains(searchText!!.lowercase(Locale.ROOT))
                    if (isCommunityMatch) {
                        communityModel.filteredLoops.clear()
                        communityModel.filteredLoops.addAll(communityModel.chats)
                        filteredCommunities.add(communityModel)
                    }
                }
            }
            if (filteredCommunities.isEmpty()) {
                showNoSearchResult(true, searchText)
            } else {
                showNoSearchResult(false, "")
            }
        }
        // If the activity is null the adapter stays null, and the next call repeats this setup.
        if (repostAdapter == null) {
            binding!!.rvCommunities.setLayoutManager(StickyHeaderLayoutManager())
            if (context != null) {
                binding!!.rvCommunities.addItemDecoration(ProfileItemDecor(context))
                repostAdapter = RepostSectionAdapter(
                    context, filteredCommunities,
                    PostToFragmentSetAdapterClosure1x1(this), true
                )
                binding!!.rvCommunities.setAdapter(repostAdapter)
            }
        } else {
            repostAdapter!!.notifyAllSectionsDataSetChanged()
        }
    }

    fun showNoSearchResult(show: Boolean, searchText: String?) {
        if (show) {
            // Fills the no_search_result format string with the search text as its only argument.
            binding!!.tvNoResult.setText(
                String.format(
                    getString(R.string.no_search_result), *arrayOf<Any?>(
                        searchText
                    )
                )
            )
            binding!!.llNoSearch.setVisibility(View.VISIBLE)
        } else {
            binding!!.llNoSearch.setVisibility(View.GONE)
        }
    }

    /**
     * Builds a path only; no file is created here. Its name comes from createPartFileName plus
     * ".mp4", and a null external folder makes it a path relative to the working directory.
     */
    fun createPartFile(context: Context?): File? {
        try {
            return File(
                context?.getExternalFilesDir("profile_video"),
                createPartFileName() + ".mp4"
            )
        } catch (e: Exception) {
            return File(
                context?.getExternalFilesDir("profile_video"),
                createPartFileName() + ".mp4"
            )
        }
    }

    companion object {
        const val DEFAULT_VALUE = ""
    }
}
