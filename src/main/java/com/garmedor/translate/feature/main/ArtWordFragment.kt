/*
 * Fragment that shows the user's typed text as a list of styled variants in one of three modes
 * (letters, numbers, symbols) and holds a switch for the floating ball and translate mode. Typing
 * runs the text watcher, which calls buildWords with the mode from resolveCurrentType() and hands
 * the new list to the adapter; tab clicks set the mode flags and then call onTypeSelected, which
 * clears the input, rebuilds the list and restyles the labels. Item clicks store the chosen index
 * and mode in TranslateApp. The switch state is shared through TranslateApp.translateMode and
 * FloatBallController and kept in sync by toggleFloatBall, a local broadcast receiver and EventBus
 * events. EventBus is registered in onAttach and the receiver in initEvents; both are released in
 * onDestroy.
 */
package com.garmedor.translate.feature.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.event.EmptyEventC
import com.garmedor.translate.event.EmptyEventD
import com.garmedor.translate.event.TranslateModeOnEvent
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.search.ClearableEditText
import com.garmedor.translate.feature.userguide.AuthorityGuideDialog
import com.garmedor.translate.helper.OverlayPermissionHelper
import com.garmedor.translate.mvp.BaseFragmentTemp
import com.garmedor.translate.mvp.contract.PresenterContract
import com.garmedor.translate.utils.ClipboardUtils
import com.garmedor.translate.utils.SelectionActionCallback
import com.garmedor.translate.view.KeyboardHelper
import com.garmedor.translatelib.PrefsUtils
import com.stylist.textstyle.adapter.OnItemButtonClickListener
import com.stylist.textstyle.adapter.OnItemClickListener
import com.stylist.textstyle.adapter.WordArtAdapter
import com.stylist.textstyle.style.LetterStyler
import com.stylist.textstyle.style.NumberStyler
import com.stylist.textstyle.style.SymbolStyler
import com.stylist.textstyle.style.TextStyler
import kotlinx.android.synthetic.main.fragment_art_word.content_art_input
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArtWordFragment : BaseFragmentTemp<MainTabPresenter>(), View.OnClickListener, MainTabView, OnItemButtonClickListener, OnItemClickListener {

    private var textStyler: TextStyler? = null
    private var adapter: WordArtAdapter? = null
    private var inputTypeView: TextView? = null
    private var editText: ClearableEditText? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Index of the style the user last picked; a rebuilt list marks it selected again only when
     * the list is of type currentType and is long enough.
     */
    private var positionCurrent: Int = 0
    private var latterLayout: LinearLayout? = null
    private var numberLayout: LinearLayout? = null
    private var symbolLayout: LinearLayout? = null
    private var latterLabel: TextView? = null
    private var numberLabel: TextView? = null
    private var symbolLabel: TextView? = null
    private var checkImage: ImageView? = null
    private var keyboardHelper: KeyboardHelper? = null
    /**
     * The list last given to the adapter; each rebuild replaces it with a new list rather than
     * editing it in place.
     */
    private var items: ArrayList<WordArtAdapter.Item> = arrayListOf()
    /**
     * These mode codes are the same numbers buildWords compares against and the values written to
     * TranslateApp.artWordKind.
     */
    private val typeLatter: Int = 2
    private val typeNumber: Int = 3
    private val typeSymbol: Int = 4
    /**
     * Mode in which an item was last picked, not the mode on screen; after a tab switch with no
     * new pick it differs from resolveCurrentType(), so the old selection is not shown on the
     * other tab.
     */
    private var currentType: Int = typeLatter
    /**
     * The tab listeners set exactly one of these three flags to true; resolveCurrentType reads
     * them to get the mode on screen.
     */
    private var numberMode: Boolean = false
    private var symbolMode: Boolean = false
    private var latterMode: Boolean = true

    /**
     * Input clicks only report to analytics; focus and the keyboard are left to the edit text's
     * default handling.
     */
    object ArtWordClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            DataAnalysis.trackInputClick()
        }
    }

    override fun getPresenter(): PresenterContract {
        return createPresenter()
    }

    override fun createPresenter(): MainTabPresenter {
        return MainTabPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_art_word
    }

    override fun initViews() {
        bindViews(rootView!!)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
    }

    /**
     * Picks the styler by type and, when NAME is empty, converts a per-mode sample instead; the
     * number sample is empty. A type other than 2, 3 or 4 leaves names null and returns an empty
     * list. Every item comes back unselected, so callers must set the selection themselves.
     */
    private fun buildWords(type: Int, NAME: String = ""): ArrayList<WordArtAdapter.Item> {
        var names: ArrayList<String>? = null;
        if (type == 2) {//字母
            names = LetterStyler.convert(if (TextUtils.isEmpty(NAME)) "abcdefghigk" else NAME)
        } else if (type == 3) {//数字
            names = NumberStyler.convert(if (TextUtils.isEmpty(NAME)) "" else NAME)
        } else if (type == 4) {//符号
            names = SymbolStyler.convert(if (TextUtils.isEmpty(NAME)) "NAME" else NAME)
        }
        val codes: ArrayList<WordArtAdapter.Item> = arrayListOf()
        if (names != null) {
            for (i: String in names) {
                val companionCode: WordArtAdapter.Item = WordArtAdapter.Item(i)
                codes.add(companionCode)
            }
        }
        return codes
    }

    fun bindViews(view: View) {
        textStyler = TextStyler(context, currentType);
        editText = view.findViewById(R.id.et_editText)
        editText?.setOnClickListener(ArtWordClickListener);
        editText?.setCustomSelectionActionModeCallback(SelectionActionCallback(view.context, editText));
        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit and rebuilds the whole list; empty input is swapped for the
            // current mode's sample so the list still shows previews.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var text = editText?.getText().toString()
                if (TextUtils.isEmpty(text)) {
                    if (resolveCurrentType() == 1) {
                        text = "preview text"
                    } else if (resolveCurrentType() == 2) {
                        text = "abcdefghigk"
                    } else if (resolveCurrentType() == 3) {
                        text = ""
                    } else if (resolveCurrentType() == 4) {
                        text = "NAME"
                    }
                }
                items = buildWords(resolveCurrentType(), text)
                //选中状态
                if (currentType == resolveCurrentType() && items.size > positionCurrent) {
                    val wordArt = items.get(positionCurrent)
                    wordArt.setSelected(true)
                }
                adapter?.setData(items)
            }
        })
        inputTypeView = view.findViewById(R.id.iv_inputType)
        // The first list uses letter mode and its sample text, with item 0 selected to match the
        // start values positionCurrent = 0 and currentType = typeLatter.
        items = buildWords(2);
        if (items.size > 0) {
            val wordArt = items.get(0)
            wordArt.setSelected(true)
        }
        adapter = WordArtAdapter(view.context, items)
        adapter?.setOnItemClickListener(this);
        adapter?.setOnItemButtonClickListener(this);
        recyclerView = view.findViewById(R.id.xRecyclerView)
        recyclerView?.setLayoutManager(LinearLayoutManager(view.context))
        recyclerView?.setAdapter(adapter)

        latterLayout = view.findViewById(R.id.rb_latter)
        numberLayout = view.findViewById(R.id.rb_number)
        symbolLayout = view.findViewById(R.id.rb_symbol)
        latterLabel = view.findViewById(R.id.tv_latter)
        numberLabel = view.findViewById(R.id.tv_number)
        symbolLabel = view.findViewById(R.id.tv_symbol)
        checkImage = view.findViewById(R.id.check_artWord);
        latterMode = true
        // The flags are set before onTypeSelected because that method clears the text, and the
        // watcher reads resolveCurrentType() to pick the mode for its rebuild.
        latterLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                latterMode = true
                numberMode = false
                symbolMode = false
                onTypeSelected(latterLayout!!.getId())
            }
        })
        //button uncheck the rest
        numberLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                latterMode = false
                numberMode = true
                symbolMode = false
                onTypeSelected(numberLayout!!.getId())
            }
        })
        symbolLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                latterMode = false
                numberMode = false
                symbolMode = true
                onTypeSelected(symbolLayout!!.getId())
            }
        })
        // The tag records whether the float ball was enabled when the views were bound.
        checkImage?.setTag(FloatBallController.isBallEnabled());
        checkImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggling needs both overlay permission and OverlayPermissionHelper.isEnabled();
                // if either is missing, the permission guide is shown instead.
                val hasPermission = OverlayPermissionHelper.hasPermission(activity!!)
                val enabled = OverlayPermissionHelper.isEnabled()
                if (hasPermission && enabled) {
                    // The explanation dialog is shown only once: the flag is written as soon as
                    // the dialog is shown, so even a cancelled dialog is not shown again and later
                    // clicks toggle at once.
                    if (!PrefsUtils.getBoolean(activity!!, "artWord_dialog")) {
                        val dialog = ArtWordDialog.newInstance()
                        dialog.setListener(object : ArtWordDialog.Listener {
                            override fun onConfirm() {
                                toggleFloatBall()
                            }
                            override fun onCancel() {
                            }
                        })
                        dialog.show(activity!!.getFragmentManager(), ArtWordFragment::class.java.simpleName)
                        PrefsUtils.putBoolean(activity!!, "artWord_dialog", true)
                    } else {
                        toggleFloatBall()
                    }
                } else {
                    showAuthorityGuide()
                }
            }
        })
    }

    /**
     * Agree asks for the overlay permission and the settings choice opens system settings; cancel
     * and dismiss do nothing, so the switch state stays as it was.
     */
    fun showAuthorityGuide() {
        val dialog = AuthorityGuideDialog.newInstance()
        dialog.setListener(object : AuthorityGuideDialog.AuthorityGuideListener {
            override fun onAgree() {
                OverlayPermissionHelper.requestPermission(activity)
            }

            override fun onCancel() {
            }

            override fun onOpenSettings() {
                OverlayPermissionHelper.openSettings(activity)
            }

            override fun onDismiss() {
            }
        })
        dialog.show(activity!!.fragmentManager, ArtWordFragment::class.java.simpleName)
    }

    /**
     * Flips TranslateApp.translateMode (the !! throws if it is still null), passes it to
     * FloatBallController and shows the close icon while the mode is on. When the ball is not
     * enabled, the change goes out as EmptyEventD; otherwise the ball is refreshed and a
     * status-change broadcast is sent.
     */
    fun toggleFloatBall() {
        TranslateApp.translateMode = !TranslateApp.translateMode!!
        FloatBallController.setOpen(TranslateApp.translateMode!!)
        checkImage?.setImageResource(if (TranslateApp.translateMode!!) R.drawable.icon_martian_close else R.drawable.icon_martian_open)
        if (!FloatBallController.isBallEnabled()) {
            updateCheckImage()
        } else {
            FloatBallController.refresh()
            val mIntent = Intent()
            mIntent.setAction("language.translate.text.stylish.artfont.Nofication_StatusChange_ACTION")
            LocalBroadcastManager.getInstance(getCurrentActivity()).sendBroadcast(mIntent)
        }
    }

    /**
     * Sets the icon from translateMode again, then posts EmptyEventD so EventBus subscribers learn
     * of the change.
     */
    private fun updateCheckImage() {
        checkImage?.setImageResource(if (TranslateApp.translateMode!!) R.drawable.icon_martian_close else R.drawable.icon_martian_open)
        EventBus.getDefault().post(EmptyEventD())
    }
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Registers the status receiver and the keyboard listener; the listener moves
     * content_art_input, so it must be attached only after the views exist.
     */
    override fun initEvents() {
        registerStatusReceiver();
        val helper = KeyboardHelper(getCurrentActivity());
        keyboardHelper = helper
        helper.listener = object : KeyboardHelper.KeyboardListener {
            override fun onKeyboardVisibilityChanged(isShow: Boolean, keyboardHeight: Int) {
                // Raises the input panel by the keyboard height minus 47dp (unit 1 is
                // TypedValue.COMPLEX_UNIT_DIP). Example: a keyboard of 800px at density 3 gives
                // 47dp = 141px, so translationY = -800 + 141 = -659.
                if (isShow) {
                    //键盘高 - 47dp
                    content_art_input.translationY = -keyboardHeight + TypedValue.applyDimension(1, 47f, getCurrentActivity().getResources().getDisplayMetrics())
                } else {
                    // Hiding the keyboard puts the panel back in its normal place.
                    content_art_input.translationY = 0f
                }
            }

            override fun onKeyboardSizeChanged(width: Int, height: Int) {

            }
        }
        // The listener is assigned before attach so that no keyboard change is missed.
        helper.attach(getCurrentActivity())
    }

    /**
     * On the main activity's status action, forces translate mode on with the close icon, but only
     * when the float ball is not enabled; otherwise the broadcast changes nothing.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val change_tag: Boolean = FloatBallController.isBallEnabled()
            if (!change_tag) {
                TranslateApp.translateMode = true
                FloatBallController.setOpen(TranslateApp.translateMode!!)
                checkImage?.setImageResource(R.drawable.icon_martian_close)
            }
        }
    }

    /**
     * Registration is skipped when the fragment has no activity; onDestroy checks for the activity
     * the same way before unregistering.
     */
    private fun registerStatusReceiver() {
        val receiverFilter = IntentFilter()
        receiverFilter.addAction(MMainActivity.getStatusAction())
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadcastReceiver, receiverFilter)
        }
    }

    //字母模式： type 2
    //数字模式： type 3
    //符号模式： type 4
    private fun resolveCurrentType(): Int {
        // The first true flag wins, in the order letter, number, symbol; if all three are false
        // the mode falls back to letters.
        var type: Int = typeLatter
        if (latterMode) {
            type = typeLatter
        } else if (numberMode) {
            type = typeNumber
        } else if (symbolMode) {
            type = typeSymbol
        }
        return type
    }

    /**
     * Stores the pick both here and in TranslateApp.styleIndex and artWordKind, so other code sees
     * the chosen style and mode.
     */
    override fun onItemClick(p: Int) {
        positionCurrent = p
        currentType = resolveCurrentType()
        TranslateApp.styleIndex = p
        TranslateApp.artWordKind = currentType
        if (currentType == 1) TranslateApp.setAdEnabled(false)
    }

    /**
     * Button clicks record the same state as row clicks.
     */
    override fun onButtonClick(p: Int) {
        positionCurrent = p
        currentType = resolveCurrentType()
        TranslateApp.styleIndex = p
        TranslateApp.artWordKind = currentType
        if (currentType == 1) TranslateApp.setAdEnabled(false)
    }

    /**
     * Copies the string the adapter passes for the tapped item.
     */
    override fun onCopyClick(messageEvent: String?) {
        ClipboardUtils.copyText(activity, messageEvent);
    }

    /**
     * Each branch clears the input, sets the mode's hint, builds the list from the default sample
     * and highlights its own label in bold green while greying the others. The list is set here
     * directly, so the result does not depend on whether clearing the text also runs the watcher.
     */
    fun onTypeSelected(viewId: Int) {
        when (viewId) {
            R.id.rb_latter -> {
                editText?.setText("")
                editText?.setHint(getString(R.string.please_enter_english_words_sentences))
                items = buildWords(typeLatter)
                //选中状态
                if (currentType == typeLatter && items.size > positionCurrent) {
                    val wordArt = items.get(positionCurrent)
                    wordArt.setSelected(true)
                }
                adapter?.setData(items)
                latterLabel?.setTextColor(resources.getColor(R.color.text_color_00b779))
                latterLabel?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                numberLabel?.setTextColor(resources.getColor(R.color.text_color_666666))
                numberLabel?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                symbolLabel?.setTextColor(resources.getColor(R.color.text_color_666666))
                symbolLabel?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }
            R.id.rb_number -> {
                editText?.setText("")
                editText?.setHint(getString(R.string.please_enter_number))
                items = buildWords(typeNumber)
                //选中状态
                if (currentType == typeNumber && items.size > positionCurrent) {
                    val wordArt = items.get(positionCurrent)
                    wordArt.setSelected(true)
                }
                adapter?.setData(items)
                latterLabel?.setTextColor(resources.getColor(R.color.text_color_666666))
                latterLabel?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                numberLabel?.setTextColor(resources.getColor(R.color.text_color_00b779))
                numberLabel?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                symbolLabel?.setTextColor(resources.getColor(R.color.text_color_666666))
                symbolLabel?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }
            R.id.rb_symbol -> {
                editText?.setText("")
                editText?.setHint(getString(R.string.anything_can_be_entered))
                items = buildWords(typeSymbol)
                //选中状态
                if (currentType == typeSymbol && items.size > positionCurrent) {
                    val wordArt = items.get(positionCurrent)
                    wordArt.setSelected(true)
                }
                adapter?.setData(items)
                latterLabel?.setTextColor(resources.getColor(R.color.text_color_666666))
                latterLabel?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                numberLabel?.setTextColor(resources.getColor(R.color.text_color_666666))
                numberLabel?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                symbolLabel?.setTextColor(resources.getColor(R.color.text_color_00b779))
                symbolLabel?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }
        }
    }

    /**
     * The super call runs first, then the keyboard listener is detached.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The keyboard listener moves this view, so it goes with it.
        keyboardHelper?.detach()
    }

    /**
     * Releases the EventBus registration made in onAttach and the local receiver made in
     * initEvents.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadcastReceiver)
        }
    }

    /**
     * Turns translate mode on without checking its current state, then refreshes the ball and
     * sends the same status broadcast as toggleFloatBall's enabled branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
     fun onEventMainThread(messageEvent: TranslateModeOnEvent) {
        TranslateApp.translateMode = true
        FloatBallController.setOpen(true)
        checkImage?.setImageResource(R.drawable.icon_martian_close)
        FloatBallController.refresh()
        val mIntent = Intent()
        mIntent.setAction("language.translate.text.stylish.artfont.Nofication_StatusChange_ACTION")
        LocalBroadcastManager.getInstance(getCurrentActivity()).sendBroadcast(mIntent)
    }

    /**
     * Turns translate mode on and updates the icon only, with no ball refresh and no broadcast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
     fun onEventMainThread(messageEvent: EmptyEventC) {
        TranslateApp.translateMode = true
        FloatBallController.setOpen(true)
        checkImage?.setImageResource(R.drawable.icon_martian_close)
    }

    companion object {
        /**
         * Creates the fragment with no arguments; its starting state comes from the field
         * initialisers and bindViews.
         */
        fun newInstance() = ArtWordFragment()
    }
}
